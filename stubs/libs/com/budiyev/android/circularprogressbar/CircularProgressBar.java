// Stand-in for the CircularProgressBar library (com.budiyev.android.circularprogressbar, not served
// by any registry): a View drawing a grey ring and, over it, an arc from the top, clockwise,
// covering progress / maximum of the circle. Usable from XML; the arc takes the theme's accent.
package com.budiyev.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircularProgressBar extends View {

    private final Paint paintFundo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintArco = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();

    private float progress = 0f;
    private float maximum = 100f;

    /**
     * attrs only reach View, so progress, maximum or colors set in XML are ignored, unlike the
     * library, which reads its own layout attributes.
     */
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float espessura = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());

        paintFundo.setStyle(Paint.Style.STROKE);
        paintFundo.setStrokeWidth(espessura);
        paintFundo.setColor(Color.LTGRAY);

        paintArco.setStyle(Paint.Style.STROKE);
        paintArco.setStrokeWidth(espessura);
        paintArco.setStrokeCap(Paint.Cap.ROUND);
        paintArco.setColor(corDeDestaque(context));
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

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float metade = paintFundo.getStrokeWidth() / 2f;
        float largura = getWidth() - getPaddingLeft() - getPaddingRight();
        float altura = getHeight() - getPaddingTop() - getPaddingBottom();
        float lado = Math.min(largura, altura);
        if (lado <= 0) {
            return;
        }
        float esquerda = getPaddingLeft() + (largura - lado) / 2f;
        float topo = getPaddingTop() + (altura - lado) / 2f;
        area.set(esquerda + metade, topo + metade, esquerda + lado - metade, topo + lado - metade);

        canvas.drawOval(area, paintFundo);
        if (maximum > 0f && progress > 0f) {
            float fracao = Math.min(progress, maximum) / maximum;
            canvas.drawArc(area, -90f, 360f * fracao, false, paintArco);
        }
    }
}
