/*
 * Performs one licensing API call and reports the outcome back through the manager's WebView. The
 * action picks an endpoint path, and the installation id is chosen while holding the manager's
 * lock. The request then goes out through LicenseManager.sendRequest, and the manager is activated
 * with that id and the response. In every outcome a JsCallbackTask is posted under callbackId,
 * carrying ok with dados, or ok false with erro.
 */
package unnamed;

import java.util.UUID;

import org.json.JSONObject;

public final class ApiRequestTask implements Runnable {
    public final String payload;

    public final String action;

    public final LicenseManager manager;

    public final String callbackId;

    public ApiRequestTask(String payload, String action, LicenseManager licenseManager, String callbackId) {
        this.payload = payload;
        this.action = action;
        this.manager = licenseManager;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        JSONObject put;
        try {
            String action = this.action;

            try {
                JSONObject request = new JSONObject(this.payload);
                String path;
                // Only these four actions are accepted. Any other action throws
                // IllegalArgumentException, which the catch below turns into the fixed
                // connectivity message.
                switch (action) {
                    case "registrar":
                        path = "api/registrar";
                        break;
                    case "status":
                        path = "api/status";
                        break;
                    case "pagar":
                        path = "api/pagar";
                        break;
                    case "pedido":
                        path = "api/pedido";
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                String str;
                synchronized (this.manager) {
                    boolean b = action.equals("registrar");
                    LicenseManager licenseManager = this.manager;
                    // A registrar call with novo_guia true gets a fresh random UUID with its
                    // dashes removed, 32 hex characters. Every other call reuses instalacao from
                    // the stored license JSON, and getString throws if that key is missing.
                    if (b && request.optBoolean("novo_guia")) {
                        String uuid = UUID.randomUUID().toString();
                        str = StringUtils2.replace(uuid, "-", "");
                    } else {
                        str = licenseManager.licenseJson.getString("instalacao");
                    }
                }

                // The flag is stripped before sending, and the chosen id overwrites any instalacao
                // the page supplied.
                request.remove("novo_guia");
                request.put("instalacao", str);

                JSONObject response = LicenseManager.sendRequest(path, request);

                this.manager.activate(str, response);

                put = new JSONObject().put("ok", true).put("dados", response);
            } catch (Exception e) {
                // Only an IllegalStateException's message reaches the page verbatim. Every other
                // failure, including malformed payload JSON, gets the fixed connectivity message.
                put = new JSONObject().put("ok", false).put("erro", e instanceof IllegalStateException ? e.getMessage() : "Não foi possível conectar. Confira sua internet e tente novamente.");
            }

            LicenseManager guia = this.manager;
            guia.webView.post(new JsCallbackTask(guia, this.callbackId, put, 0));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
