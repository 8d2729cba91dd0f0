/*
 * Builds each answer as a call expression with its data serialized by Jackson, so the data reaches
 * the page as a JSON literal, and posts it to the fragment's web view. With no web view the answer
 * is dropped, and a value that fails to serialize is sent as an error instead.
 */
package fr.zenberel.modules.common;

import android.webkit.WebView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.modules.common.utils.Logger;

/**
 * A module's bridge for the pages of its web view, added to the page as window.&lt;module key&gt;.
 * A bridge method answers by calling the page's function &lt;method&gt;Callback with the answer as
 * JSON, or &lt;method&gt;Error with a message. Without a name, the answer goes to the bridge method
 * that is running.
 */
public abstract class BaseJavascriptInterface {

    protected final BaseWebViewFragment webViewFragment;
    protected final ModuleType moduleType;
    protected final ObjectMapper jsonMapper = new ObjectMapper();

    public BaseJavascriptInterface(BaseWebViewFragment webViewFragment, ModuleType moduleType) {
        this.webViewFragment = webViewFragment;
        this.moduleType = moduleType;
    }

    protected void callCallback(Object data) {
        // The name is the first stack frame outside this class, so a subclass helper between the
        // bridge method and this call would be taken as the name.
        callCallback(callerName(), data);
    }

    protected void callCallback(String name, Object data) {
        try {
            // A bridge method getUser answering a map with id 1 makes the page run
            // getUserCallback({"id":1}).
            evaluate(name + "Callback(" + jsonMapper.writeValueAsString(data) + ")");
        } catch (JsonProcessingException e) {
            Logger.error("", e);
            callCallbackWithError(name, e.getMessage());
        }
    }

    protected void callCallbackWithoutArg() {
        callCallbackWithoutArg(callerName());
    }

    protected void callCallbackWithoutArg(String name) {
        evaluate(name + "Callback()");
    }

    protected void callCallbackWithError(String name, String error) {
        try {
            evaluate(name + "Error(" + jsonMapper.writeValueAsString(error) + ")");
        } catch (JsonProcessingException e) {
            Logger.error("", e);
        }
    }

    /**
     * The name of the bridge method that called this class.
     */
    private String callerName() {
        // A fresh Throwable's trace starts with callerName and the overloads of this class, which
        // are skipped; the result is empty when every frame is in this class.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(BaseJavascriptInterface.class.getName())) {
                return element.getMethodName();
            }
        }
        return "";
    }

    private void evaluate(final String script) {
        final WebView webView = webViewFragment.getWebView();
        if (webView != null) {
            // Bridge methods run on a background thread of the WebView, but evaluateJavascript
            // must run on the view's thread; post moves the call there.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
