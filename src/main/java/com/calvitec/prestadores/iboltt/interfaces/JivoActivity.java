/*
 * Loads the online-help page from ConfiguracoesConexao.urlAjudaOnline into a WebView. The action
 * bar's Up arrow and the Back key both step back through the page history before leaving the
 * screen.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;

/**
 * Ajuda online: abre a página de atendimento dentro do app.
 */
public class JivoActivity extends AppCompatActivity {

    private WebView wvAjuda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jivo);
        // The action bar can be absent under a theme without one, so the title and Up arrow are
        // set only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Ajuda online");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        wvAjuda = (WebView) findViewById(R.id.wv_ajuda_online);
        wvAjuda.getSettings().setJavaScriptEnabled(true);
        wvAjuda.getSettings().setDomStorageEnabled(true);
        // Os links do atendimento continuam abrindo dentro da própria tela.
        wvAjuda.setWebViewClient(new WebViewClient());
        wvAjuda.loadUrl(ConfiguracoesConexao.urlAjudaOnline);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed so it follows the web history instead of closing
                // at once.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, Back twice returns to the first page and a third
        // press closes the activity.
        if (wvAjuda.canGoBack()) {
            wvAjuda.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
