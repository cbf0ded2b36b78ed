// Stand-in for React Native's host activity: it shows the bundle's text.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStream;

public abstract class ReactActivity extends Activity {
    protected abstract String getJSBundleFile();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String file = getJSBundleFile();
        try (InputStream in = file == null ? getAssets().open("index.android.bundle") : new FileInputStream(file)) {
            // Shows the bundle's raw text, where React Native would run it as JavaScript.
            text.setText(new String(in.readAllBytes()));
        } catch (Exception e) {
            text.setText(e.toString());
        }
        setContentView(text);
    }
}
