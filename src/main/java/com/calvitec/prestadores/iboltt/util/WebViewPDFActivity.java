/*
 * Shows the terms-of-use layout under a titled action bar. The close button and the Up arrow both
 * leave the screen, one through finish and the other through onBackPressed.
 */
package com.calvitec.prestadores.iboltt.util;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;

/**
 * Exibe os termos de uso do cadastro.
 */
public class WebViewPDFActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_pdf);
        // The action bar is null when the theme has none, so it is checked before use.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Termos de uso");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Button btnFechar = (Button) findViewById(R.id.btn_fechar_termos);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back and returns to the previous screen; returning true marks
                // the item as handled.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
