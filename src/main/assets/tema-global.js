// Applies the chosen theme, if any, to the whole page.
(function () {
  var tema = window.temaEscolhido;
  if (tema && document.body) {
    document.body.style.background = tema.fundo;
    document.body.style.color = tema.texto;
  }
})();
