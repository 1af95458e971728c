// Shows the app update status sent by the AtualizacaoApp bridge and, once the update is ready,
// a button that installs it. Evaluated after every page load; a page with its own
// window.onAtualizacaoApp keeps it.
(function () {
  if (window.onAtualizacaoApp) {
    return;
  }
  window.onAtualizacaoApp = function (status) {
    var box = document.getElementById('atualizacao-app');
    if (!box) {
      box = document.createElement('div');
      box.id = 'atualizacao-app';
      box.style.cssText = 'position:fixed;right:16px;bottom:16px;z-index:2147483647;max-width:40%;' +
        'padding:12px 16px;border-radius:8px;background:rgba(0,0,0,.8);color:#fff;font:16px sans-serif;';
      document.body.appendChild(box);
    }
    box.textContent = status.mensagem +
      (status.estado === 'baixando' && status.progresso >= 0 ? ' ' + status.progresso + '%' : '');
    if (status.estado === 'pronta') {
      var button = document.createElement('button');
      button.textContent = 'Instalar';
      button.style.cssText = 'margin-left:12px;font:inherit;';
      button.onclick = function () {
        AtualizacaoApp.instalar();
      };
      box.appendChild(button);
    }
    box.style.display = status.estado === 'atualizada' ? 'none' : 'block';
  };
})();
