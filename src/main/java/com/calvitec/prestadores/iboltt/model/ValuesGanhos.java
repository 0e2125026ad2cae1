package com.calvitec.prestadores.iboltt.model;

import java.math.BigDecimal;

/**
 * Valores de um dia no gráfico de ganhos: créditos, débitos e total dos cancelamentos, ganho das
 * corridas e total do dia. Todos começam em zero.
 */
public class ValuesGanhos {

    private BigDecimal valueCanceTotal = BigDecimal.ZERO;
    private BigDecimal valueCanceCredito = BigDecimal.ZERO;
    private BigDecimal valueCanceDebito = BigDecimal.ZERO;
    private BigDecimal valueTotalCorrida = BigDecimal.ZERO;
    private BigDecimal valueTotal = BigDecimal.ZERO;

    public ValuesGanhos() {
    }

    /**
     * Valores dos cancelamentos do dia; até chegar o ganho das corridas, o total do dia é o total
     * dos cancelamentos.
     */
    public ValuesGanhos(BigDecimal valueCanceTotal, BigDecimal valueCanceCredito, BigDecimal valueCanceDebito) {
        // Arguments passed here replace the zero defaults, null included.
        this.valueCanceTotal = valueCanceTotal;
        this.valueCanceCredito = valueCanceCredito;
        this.valueCanceDebito = valueCanceDebito;
        this.valueTotal = valueCanceTotal;
    }

    public BigDecimal getValueCanceTotal() {
        return valueCanceTotal;
    }

    public BigDecimal getValueCanceCredito() {
        return valueCanceCredito;
    }

    public BigDecimal getValueCanceDebito() {
        return valueCanceDebito;
    }

    public BigDecimal getValueTotalCorrida() {
        return valueTotalCorrida;
    }

    /**
     * Setting this does not change valueTotal. With cancellations of 10 and rides of 50, the total
     * stays 10 until setValueTotal(60).
     */
    public void setValueTotalCorrida(BigDecimal valueTotalCorrida) {
        this.valueTotalCorrida = valueTotalCorrida;
    }

    public BigDecimal getValueTotal() {
        return valueTotal;
    }

    public void setValueTotal(BigDecimal valueTotal) {
        this.valueTotal = valueTotal;
    }
}
