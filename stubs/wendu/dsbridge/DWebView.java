package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DSBridge's DWebView, a JS bridge library not to be had here: a WebView that keeps
 * each JS object under its namespace and registers it with addJavascriptInterface.
 */
public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        String name = namespace == null ? "" : namespace;
        javascriptObjects.put(name, object);
        addJavascriptInterface(object, name.isEmpty() ? "_dsbridge" : name);
    }

    public Object getJavascriptObject(String namespace) {
        return javascriptObjects.get(namespace == null ? "" : namespace);
    }
}
