/*
 * Answers every media-store query with one row holding only the DATA column, set to caminho,
 * whatever uri, columns or selection were asked for, and ignores all writes.
 */
package com.calvitec.prestadores.iboltt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Test helper: the phone's media store as the gallery's pick answers it: one picture, its file in DATA.
 */
public class Galeria extends ContentProvider {
    public static String caminho;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] colunas, String selecao, String[] argumentos, String ordem) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // caminho is read at query time, so it must be set before the pick is answered; left
        // unset, the row holds null.
        cursor.addRow(new Object[]{caminho});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Same type for every uri, whatever the file at caminho actually is.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues valores) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selecao, String[] argumentos) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues valores, String selecao, String[] argumentos) {
        return 0;
    }
}
