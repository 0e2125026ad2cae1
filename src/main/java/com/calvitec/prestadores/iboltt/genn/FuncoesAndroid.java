package com.calvitec.prestadores.iboltt.genn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import com.calvitec.prestadores.iboltt.app.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers: dates, text checks, network and location state, and the image files the app
 * keeps in getFilesDir()/imagens (the folder the FileProvider shares with the camera and the
 * cropper).
 */
public class FuncoesAndroid {

    /**
     * Folder under getFilesDir() where every image of the app is written.
     */
    private static final String PASTA_IMAGENS = "imagens";

    /**
     * Largest width or height decodeFile returns and compressImage writes.
     */
    private static final int TAMANHO_MAXIMO = 1280;

    /**
     * Indexed by Calendar.MONTH, which is 0 for January.
     */
    private static final String[] MESES = {"janeiro", "fevereiro", "março", "abril", "maio", "junho",
            "julho", "agosto", "setembro", "outubro", "novembro", "dezembro"};

    public static final String[] MESES_ABREVIADOS = {"jan", "fev", "mar", "abr", "mai", "jun",
            "jul", "ago", "set", "out", "nov", "dez"};

    //============================================================ DATAS

    /**
     * yyyy-MM-dd, the form the server takes in init/finish.
     */
    public static String formatarData(Date data) {
        // Each call makes a new formatter because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data);
    }

    /**
     * dd/MM, the label of a day in the charts.
     */
    public static String formatarData2(Date data) {
        return new SimpleDateFormat("dd/MM", Locale.US).format(data);
    }

    /**
     * "yyyy-MM-dd" to "10 de jan". Text that is not such a date is returned as it is.
     */
    public static String formatarDataExtensoBR2(String data) {
        try {
            Calendar calendar = Calendar.getInstance();
            // parse reads a leading date and ignores the rest, so "2024-01-10T08:00" also works.
            // The default lenient parse turns "2024-02-30" into 1 March.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(data));
            return calendar.get(Calendar.DAY_OF_MONTH) + " de " + MESES_ABREVIADOS[calendar.get(Calendar.MONTH)];
        } catch (Exception e) {
            return data;
        }
    }

    /**
     * The server's date-time "yyyy-MM-dd'T'HH:mm:ss" (local time; anything after the seconds,
     * such as milliseconds or a zone, is ignored) to "14:30 do dia 10 de janeiro de 2024". Text
     * that is not such a date is returned as it is, null as "".
     */
    public static String formatarDataExtensoBR5(String data) {
        if (data == null) {
            return "";
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(data));
            return new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime())
                    + " do dia " + calendar.get(Calendar.DAY_OF_MONTH)
                    + " de " + MESES[calendar.get(Calendar.MONTH)]
                    + " de " + calendar.get(Calendar.YEAR);
        } catch (ParseException e) {
            return data;
        }
    }

    /**
     * The date plus n days; callers pass a negative n to go back.
     */
    public static Date diasAnteriores(Date data, int dias) {
        return diasDepois(data, dias);
    }

    /**
     * The date plus n days (n may be negative).
     */
    public static Date diasDepois(Date data, int dias) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        // Month and year roll over: 31 January plus 1 is 1 February, and 1 March minus 1 is the
        // last day of February.
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        return calendar.getTime();
    }

    /**
     * Calendar.DAY_OF_WEEK: 1 = Sunday ... 7 = Saturday.
     */
    public static int diaDaSemana(Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Now as dd/MM/yyyy HH:mm:ss.
     */
    public static String dataTime() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss, the date of a history entry.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    //============================================================ TEXTO E VALORES

    public static String somenteNumero(String texto) {
        // The text must not be null. Example: "123.456.789-01" -> "12345678901".
        return texto.replaceAll("[^0-9]", "");
    }

    /**
     * Only digits, with an optional leading "+" (a phone typed as +55...).
     */
    public static boolean isNumero(String texto) {
        // An empty string or a lone "+" is false.
        return texto != null && texto.matches("\\+?[0-9]+");
    }

    /**
     * Puts the characters of the value in the '#' slots of the mask, in order. Stops where the
     * value ends; null gives "".
     */
    public static String formatString(String valor, String mascara) {
        StringBuilder formatado = new StringBuilder();
        if (valor == null) {
            return "";
        }
        // ("12345678901", "###.###.###-##") -> "123.456.789-01". ("1234", same mask) -> "123.4",
        // and "123" gives "123" without the dot. Characters past the last '#' are dropped.
        int i = 0;
        for (char m : mascara.toCharArray()) {
            if (i >= valor.length()) {
                break;
            }
            if (m == '#') {
                formatado.append(valor.charAt(i));
                i++;
            } else {
                formatado.append(m);
            }
        }
        return formatado.toString();
    }

    /**
     * CPF of 11 digits with valid check digits; eleven equal digits are not a CPF.
     */
    public static boolean isCPF(String cpf) {
        // Eleven equal digits would pass the check-digit math (11111111111 does), so they are
        // rejected first.
        if (cpf == null || !cpf.matches("[0-9]{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        int soma = 0;
        for (int i = 0; i < 9; i++) {
            soma += (cpf.charAt(i) - '0') * (10 - i);
        }
        // soma % 11 is 0 to 10, so 11 minus it is 1 to 11, and 10 or 11 becomes 0. For 123456789
        // the sum is 210, and 210 % 11 = 1, so the digit is 10, which becomes 0.
        int digito1 = 11 - (soma % 11);
        if (digito1 >= 10) {
            digito1 = 0;
        }
        soma = 0;
        // The second digit weighs the first ten digits, including the typed first check digit, by
        // 11 down to 2. For 1234567890 the sum is 255, and 255 % 11 = 2, so the digit is 9. This
        // means 12345678909 passes.
        for (int i = 0; i < 10; i++) {
            soma += (cpf.charAt(i) - '0') * (11 - i);
        }
        int digito2 = 11 - (soma % 11);
        if (digito2 >= 10) {
            digito2 = 0;
        }
        return digito1 == cpf.charAt(9) - '0' && digito2 == cpf.charAt(10) - '0';
    }

    /**
     * The CPF as typed, with or without its mask.
     */
    public static boolean isCPFValid(String cpf) {
        return isCPF(somenteNumero(cpf));
    }

    public static boolean isEmailValid(String email) {
        // Null is false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At least 6 characters.
     */
    public static boolean isSenhaValid(String senha) {
        // Only the length counts, and any characters are accepted. Null is false.
        return senha != null && senha.length() >= 6;
    }

    /**
     * A number as typed in a field or read from a text: "12.3", "850", "1.234,56".
     */
    public static BigDecimal pegarValorCampo(String valor) {
        // The text must not be null. With a comma, dots are thousands separators: "1.234,56" ->
        // 1234.56. Without a comma, a dot is the decimal point: "1.234" -> 1.234. Other text
        // throws NumberFormatException.
        String numero = valor.trim();
        if (numero.contains(",")) {
            numero = numero.replace(".", "").replace(",", ".");
        }
        return new BigDecimal(numero);
    }

    /**
     * Money as shown: "25.5" -> "R$ 25,50"; text that is not a number comes back as it was.
     */
    public static String formatarValor(String valor) {
        // Null throws and blank gives "". There is no thousands separator: "1234.5" -> "R$
        // 1234,50". Rounding is HALF_UP: "25.555" -> "R$ 25,56".
        if (valor.trim().isEmpty()) {
            return "";
        }
        try {
            return "R$ " + new BigDecimal(valor.trim()).setScale(2, RoundingMode.HALF_UP).toString().replace('.', ',');
        } catch (Exception e) {
            return valor;
        }
    }

    /**
     * "2024-05-06T14:30:00.000Z" or "2024-05-06 14:30:00" -> "06/05/2024 14:30"; other text comes
     * back as it was.
     */
    public static String formatarDataHora(String data) {
        try {
            // Non-lenient, so "2024-13-40 10:00" is rejected rather than rolled over. Text shorter
            // than 16 characters throws in substring and comes back as it was, and null comes back
            // as null.
            SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            entrada.setLenient(false);
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
                    .format(entrada.parse(data.replace('T', ' ').substring(0, 16)));
        } catch (Exception e) {
            return data;
        }
    }

    /**
     * The value with the given number of decimals, as text: 12.5 -> "12.50".
     */
    public static String setCampoView(BigDecimal valor, int casas) {
        return arredondarValor(valor, casas).toPlainString();
    }

    public static BigDecimal arredondarValor(BigDecimal valor, int casas) {
        // HALF_UP rounds ties away from zero: 2.345 -> 2.35, and -2.345 -> -2.35.
        return valor.setScale(casas, RoundingMode.HALF_UP);
    }

    //============================================================ APARELHO

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * GPS or network location is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This checks whether a provider is enabled, not whether a location is known.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * An id made from the device's build data, the same on every call on one device.
     */
    public static String getUniqueID() {
        // Each length modulo 10 adds one digit, so the text is "35" plus six digits. Devices with
        // the same build values share the id, and it changes when any of these values, or
        // FINGERPRINT, changes.
        String dispositivo = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        return new UUID(dispositivo.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    //============================================================ IMAGENS

    private static File pastaImagens(Context context) {
        File pasta = new File(context.getFilesDir(), PASTA_IMAGENS);
        // The result of mkdirs is not read, and a folder that already exists is fine.
        pasta.mkdirs();
        return pasta;
    }

    /**
     * Decodes the image, scaled down by a power of two until its larger side is at most
     * TAMANHO_MAXIMO; null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(File arquivo) {
        BitmapFactory.Options tamanho = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are allocated.
        tamanho.inJustDecodeBounds = true;
        try (FileInputStream fis = new FileInputStream(arquivo)) {
            BitmapFactory.decodeStream(fis, null, tamanho);
        } catch (IOException e) {
            Log.e("IMAGEM", "decodeFile " + e.getMessage());
            return null;
        }

        int escala = 1;
        // Example: 4000x3000 needs escala 4, because at escala 2 the width is still 2000, over
        // 1280. The result is 1000x750. An undecodable file leaves outWidth at -1, so escala stays
        // 1 and the second decode returns null.
        while (tamanho.outWidth / escala > TAMANHO_MAXIMO || tamanho.outHeight / escala > TAMANHO_MAXIMO) {
            escala *= 2;
        }
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        opcoes.inSampleSize = escala;
        try (FileInputStream fis = new FileInputStream(arquivo)) {
            return BitmapFactory.decodeStream(fis, null, opcoes);
        } catch (IOException e) {
            Log.e("IMAGEM", "decodeFile " + e.getMessage());
        }
        return null;
    }

    /**
     * The file of a file:// Uri (the cropper's result).
     */
    public static File uriToFile(Uri uri) {
        return new File(uri.getPath());
    }

    /**
     * Saves the bitmap as PNG in the images folder under the given file name; returns its path,
     * or "" when it could not be written.
     */
    public static String saveToInternalStorage(Bitmap bitmap, String nomeArquivo, Context context) {
        File arquivo = new File(pastaImagens(context), nomeArquivo);
        try (FileOutputStream fos = new FileOutputStream(arquivo)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Log.e("IMAGEM", "saveToInternalStorage " + e.getMessage());
            return "";
        }
        return arquivo.getAbsolutePath();
    }

    /**
     * Saves a photo as JPEG in the images folder as <nome>.jpg; returns its path, or "" when it
     * could not be written.
     */
    public static String saveToInternalStoragImage(Bitmap bitmap, String nome, Context context) {
        File arquivo = new File(pastaImagens(context), nome + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(arquivo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Log.e("IMAGEM", "saveToInternalStoragImage " + e.getMessage());
            return "";
        }
        return arquivo.getAbsolutePath();
    }

    /**
     * A new empty file <nome>_temp.jpg in the images folder, for the camera to write into; null
     * when it cannot be created.
     */
    public static File saveToInternalStoragImageTemp(String nome, Context context) {
        File arquivo = new File(pastaImagens(context), nome + "_temp.jpg");
        try {
            // The old file is removed first so the camera gets an empty one.
            arquivo.delete();
            arquivo.createNewFile();
        } catch (IOException e) {
            Log.e("IMAGEM", "saveToInternalStoragImageTemp " + e.getMessage());
            return null;
        }
        return arquivo;
    }

    /**
     * A new empty file <prefixo>_<data>_*.jpg in the images folder, for the camera to write into.
     */
    public static File createImageFile(String prefixo) throws IOException {
        String data = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds random characters before ".jpg", so two calls in the same second get
        // different names. It uses the application context, so callers need no Context.
        return File.createTempFile(prefixo + "_" + data + "_", ".jpg", pastaImagens(MyApplication.getContext()));
    }

    /**
     * Rewrites the image at the path as JPEG, quality 80, at most TAMANHO_MAXIMO on its larger
     * side. Nothing happens when it cannot be decoded.
     */
    public static void compressImage(String caminho) {
        // The image is decoded fully before the FileOutputStream opens, because opening it
        // truncates this same file.
        Bitmap bitmap = decodeFile(new File(caminho));
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(caminho)) {
            // Each call re-encodes the image and loses quality again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } catch (Exception e) {
            Log.e("IMAGEM", "compressImage " + e.getMessage());
        }
    }

    /**
     * A new bitmap turned by the given degrees (negative = counter-clockwise).
     */
    public static Bitmap rotateImageBitmap(Bitmap bitmap, int graus) {
        Matrix matrix = new Matrix();
        matrix.postRotate(graus);
        // A 90 or 270 degree turn swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Degrees of the EXIF orientation of the image; 0 when none or unreadable.
     */
    private static int grausExif(String caminho) {
        try {
            ExifInterface exif = new ExifInterface(caminho);
            // Mirrored and transposed orientations give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            Log.e("IMAGEM", "exif " + e.getMessage());
        }
        return 0;
    }

    /**
     * Turns the bitmap as the EXIF orientation of the file at the path says; unchanged when the
     * file has none.
     */
    public static Bitmap imageOreintationValidator(Bitmap bitmap, String caminho) {
        int graus = grausExif(caminho);
        if (graus != 0) {
            bitmap = rotateImageBitmap(bitmap, graus);
        }
        return bitmap;
    }

    /**
     * Rewrites the image at the path upright, as its EXIF orientation says. A null path, or a
     * file without orientation, is left alone.
     */
    public static void corrigirOrientacao(String caminho) {
        if (caminho == null) {
            return;
        }
        int graus = grausExif(caminho);
        if (graus == 0) {
            return;
        }
        // The image is decoded before the stream truncates the file, and decodeFile also scales it
        // down to TAMANHO_MAXIMO. The written JPEG carries no EXIF, so a second call leaves it as
        // it is.
        Bitmap bitmap = decodeFile(new File(caminho));
        if (bitmap == null) {
            return;
        }
        bitmap = rotateImageBitmap(bitmap, graus);
        try (FileOutputStream fos = new FileOutputStream(caminho)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Log.e("IMAGEM", "corrigirOrientacao " + e.getMessage());
        }
    }

    /**
     * Shows the image at the full path in the ImageView; nothing when the file is missing.
     */
    public static void loadImageFromStorage(String caminho, ImageView imageView) {
        try (FileInputStream fis = new FileInputStream(new File(caminho))) {
            // A file that is not an image decodes to null, which clears the ImageView.
            imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
        } catch (IOException e) {
            Log.e("IMAGEM", "loadImageFromStorage " + e.getMessage());
        }
    }
}
