// Premium themes: the page picks one by storing its name in localStorage 'temaPremium'.
(function () {
  var temas = { escuro: { fundo: '#1b1b1b', texto: '#f2f2f2' }, claro: { fundo: '#ffffff', texto: '#1b1b1b' } };
  window.temasPremium = temas;
  window.temaEscolhido = temas[localStorage.getItem('temaPremium')] || null;
})();
