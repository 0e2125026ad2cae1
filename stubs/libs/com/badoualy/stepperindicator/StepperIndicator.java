// Stand-in for the StepperIndicator library (com.badoualy.stepperindicator, not served by any
// registry): a View drawing one numbered circle per step joined by lines; steps already done are
// filled, the current one is filled and ringed, the ones ahead are grey outlines. It follows an
// androidx ViewPager: the current step is the pager's page. With keepLastPage the last page is not
// a step of its own but the "all done" state (every circle filled). Usable from XML.
package com.badoualy.stepperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class StepperIndicator extends View {

    private final Paint paintFeito = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintPendente = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintAnel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTextoFeito = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintTextoPendente = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float raio;
    private final float raioAnel;

    private int stepCount;
    private int currentStep;

    /**
     * attrs only reach View, so no indicator styling set in XML is read, unlike the library, which
     * has its own layout attributes; colors come from the theme accent and sizes are fixed.
     */
    public StepperIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        raio = dp(10);
        raioAnel = dp(14);
        int destaque = corDeDestaque(context);
        int cinza = Color.rgb(0xBD, 0xBD, 0xBD);

        paintFeito.setColor(destaque);
        paintFeito.setStyle(Paint.Style.FILL);
        paintFeito.setStrokeWidth(dp(2));

        paintPendente.setColor(cinza);
        paintPendente.setStyle(Paint.Style.STROKE);
        paintPendente.setStrokeWidth(dp(2));

        paintAnel.setColor(destaque);
        paintAnel.setStyle(Paint.Style.STROKE);
        paintAnel.setStrokeWidth(dp(2));

        float tamanhoTexto = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics());
        paintTextoFeito.setColor(Color.WHITE);
        paintTextoFeito.setTextSize(tamanhoTexto);
        paintTextoFeito.setTextAlign(Paint.Align.CENTER);
        paintTextoPendente.setColor(Color.GRAY);
        paintTextoPendente.setTextSize(tamanhoTexto);
        paintTextoPendente.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float valor) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor,
                getResources().getDisplayMetrics());
    }

    private static int corDeDestaque(Context context) {
        TypedValue valor = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, valor, true)
                && valor.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && valor.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return valor.data;
        }
        return Color.rgb(0x30, 0x3F, 0x9F);
    }

    /**
     * Shows one step per page of the pager (one less with keepLastPage, whose last page means all
     * steps are done) and follows the page the pager shows.
     */
    public void setViewPager(ViewPager pager, boolean keepLastPage) {
        PagerAdapter adapter = pager.getAdapter();
        int paginas = adapter != null ? adapter.getCount() : 0;
        stepCount = Math.max(0, keepLastPage ? paginas - 1 : paginas);
        currentStep = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentStep = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    /** The pager's current page. */
    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int largura = getPaddingLeft() + getPaddingRight() + (int) (Math.max(stepCount, 1) * raioAnel * 3);
        int altura = getPaddingTop() + getPaddingBottom() + (int) (raioAnel * 2 + dp(4));
        setMeasuredDimension(resolveSize(largura, widthMeasureSpec), resolveSize(altura, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stepCount <= 0) {
            return;
        }
        float inicio = getPaddingLeft() + raioAnel;
        float fim = getWidth() - getPaddingRight() - raioAnel;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float passo = stepCount > 1 ? (fim - inicio) / (stepCount - 1) : 0f;
        if (stepCount == 1) {
            inicio = getWidth() / 2f;
        }

        for (int i = 0; i + 1 < stepCount; i++) {
            float x1 = inicio + passo * i + raioAnel;
            float x2 = inicio + passo * (i + 1) - raioAnel;
            if (x2 > x1) {
                canvas.drawLine(x1, cy, x2, cy, i < currentStep ? paintFeito : paintPendente);
            }
        }

        float baseTexto = cy - (paintTextoFeito.descent() + paintTextoFeito.ascent()) / 2f;
        for (int i = 0; i < stepCount; i++) {
            float cx = inicio + passo * i;
            String numero = String.valueOf(i + 1);
            if (i <= currentStep) {
                canvas.drawCircle(cx, cy, raio, paintFeito);
                canvas.drawText(numero, cx, baseTexto, paintTextoFeito);
                if (i == currentStep) {
                    canvas.drawCircle(cx, cy, raioAnel - paintAnel.getStrokeWidth() / 2f, paintAnel);
                }
            } else {
                canvas.drawCircle(cx, cy, raio - paintPendente.getStrokeWidth() / 2f, paintPendente);
                canvas.drawText(numero, cx, baseTexto, paintTextoPendente);
            }
        }
    }
}
