/*
 * Holds one weekly statement row as twenty-three String fields. Callers fill it through the
 * positional constructor or through setters after the empty constructor, and read it through
 * getters. The class does no parsing, validation or calculation, so every amount, count and date
 * is kept exactly as the text supplied. It mirrors ItemExtratoDetalhadoSemanalModalVO field for
 * field, including constructor order and accessor names.
 */
package com.calvitec.prestadores.iboltt.vo;

/**
 * Mutable holder without its own equals, hashCode or toString; equality between instances is
 * identity.
 */
public class ItemExtratoDetalhadoSemanalVO {

    /**
     * Identifiers are plain text with no presence or format requirement.
     */
    private String codigo;
    private String codigoSemana;
    private String codigoCidade;
    /**
     * The field, constructor parameter and getter use diriverId, while the setter is setDriverId.
     */
    private String diriverId;
    /**
     * Held as raw text; no decimal format, sign or non-empty rule is enforced, so any arithmetic
     * needs parsing by the reader.
     */
    private String valorDinheiro;
    private String valorVoucher;
    private String valorCartao;
    private String valorTaxasCartao;
    /**
     * Quantities are text as well, so bad or missing values only fail where someone converts them.
     */
    private String qtdDiarias;
    private String qtdCorridasDelivey;
    private String qtdCorridasPassageiro;
    private String valorDiarias;
    /**
     * Kept apart from creditosCancelamentos; no netting happens here.
     */
    private String creditosCancelamentos;
    private String debitosCancelamentos;
    private String valorAvulsoLancado;
    private String diariaSobreAvulso;
    /**
     * Never derived from the other fields; whatever the caller sets is returned unchanged.
     */
    private String resultadoSemanalAtual;
    private String saldoSemanaAnterior;
    private String outrosGanhos;
    private String saldoCorrete;
    /**
     * Accepts any text; no allowed set of values is checked.
     */
    private String saldoPagoSimNao;
    private String detalhes;
    /**
     * Date text with no format imposed.
     */
    private String dataBaixa;


    /**
     * Every field starts null and stays null until set, and the getters pass that null through.
     */
    public ItemExtratoDetalhadoSemanalVO() {
    }

    /**
     * Copies the twenty-three arguments into fields in declaration order. Because all of them are
     * Strings, a misordered call still compiles and just stores values in the wrong fields, so
     * this order must be followed exactly.
     */
    public ItemExtratoDetalhadoSemanalVO(String codigo, String codigoSemana, String codigoCidade, String diriverId, String valorDinheiro, String valorVoucher, String valorCartao, String valorTaxasCartao, String qtdDiarias, String qtdCorridasDelivey, String qtdCorridasPassageiro, String valorDiarias, String creditosCancelamentos, String debitosCancelamentos, String valorAvulsoLancado, String diariaSobreAvulso, String resultadoSemanalAtual, String saldoSemanaAnterior, String outrosGanhos, String saldoCorrete, String saldoPagoSimNao, String detalhes, String dataBaixa) {
        this.codigo = codigo;
        this.codigoSemana = codigoSemana;
        this.codigoCidade = codigoCidade;
        this.diriverId = diriverId;
        this.valorDinheiro = valorDinheiro;
        this.valorVoucher = valorVoucher;
        this.valorCartao = valorCartao;
        this.valorTaxasCartao = valorTaxasCartao;
        this.qtdDiarias = qtdDiarias;
        this.qtdCorridasDelivey = qtdCorridasDelivey;
        this.qtdCorridasPassageiro = qtdCorridasPassageiro;
        this.valorDiarias = valorDiarias;
        this.creditosCancelamentos = creditosCancelamentos;
        this.debitosCancelamentos = debitosCancelamentos;
        this.valorAvulsoLancado = valorAvulsoLancado;
        this.diariaSobreAvulso = diariaSobreAvulso;
        this.resultadoSemanalAtual = resultadoSemanalAtual;
        this.saldoSemanaAnterior = saldoSemanaAnterior;
        this.outrosGanhos = outrosGanhos;
        this.saldoCorrete = saldoCorrete;
        this.saldoPagoSimNao = saldoPagoSimNao;
        this.detalhes = detalhes;
        this.dataBaixa = dataBaixa;
    }

    /**
     * Accessors below map one-to-one onto fields, with no defensive copies or checks.
     */
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigoSemana() {
        return codigoSemana;
    }

    public void setCodigoSemana(String codigoSemana) {
        this.codigoSemana = codigoSemana;
    }

    public String getCodigoCidade() {
        return codigoCidade;
    }

    public void setCodigoCidade(String codigoCidade) {
        this.codigoCidade = codigoCidade;
    }

    public String getDiriverId() {
        return diriverId;
    }

    /**
     * Targets diriverId despite its spelling; property-name tools based on JavaBeans rules treat
     * driverId and diriverId as separate properties.
     */
    public void setDriverId(String diriverId) {
        this.diriverId = diriverId;
    }

    public String getValorDinheiro() {
        return valorDinheiro;
    }

    public void setValorDinheiro(String valorDinheiro) {
        this.valorDinheiro = valorDinheiro;
    }

    public String getValorVoucher() {
        return valorVoucher;
    }

    public void setValorVoucher(String valorVoucher) {
        this.valorVoucher = valorVoucher;
    }

    public String getValorCartao() {
        return valorCartao;
    }

    public void setValorCartao(String valorCartao) {
        this.valorCartao = valorCartao;
    }

    public String getValorTaxasCartao() {
        return valorTaxasCartao;
    }

    public void setValorTaxasCartao(String valorTaxasCartao) {
        this.valorTaxasCartao = valorTaxasCartao;
    }

    public String getQtdDiarias() {
        return qtdDiarias;
    }

    public void setQtdDiarias(String qtdDiarias) {
        this.qtdDiarias = qtdDiarias;
    }

    public String getQtdCorridasDelivey() {
        return qtdCorridasDelivey;
    }

    public void setQtdCorridasDelivey(String qtdCorridasDelivey) {
        this.qtdCorridasDelivey = qtdCorridasDelivey;
    }

    public String getQtdCorridasPassageiro() {
        return qtdCorridasPassageiro;
    }

    public void setQtdCorridasPassageiro(String qtdCorridasPassageiro) {
        this.qtdCorridasPassageiro = qtdCorridasPassageiro;
    }

    public String getValorDiarias() {
        return valorDiarias;
    }

    public void setValorDiarias(String valorDiarias) {
        this.valorDiarias = valorDiarias;
    }

    public String getCreditosCancelamentos() {
        return creditosCancelamentos;
    }

    public void setCreditosCancelamentos(String creditosCancelamentos) {
        this.creditosCancelamentos = creditosCancelamentos;
    }

    public String getDebitosCancelamentos() {
        return debitosCancelamentos;
    }

    public void setDebitosCancelamentos(String debitosCancelamentos) {
        this.debitosCancelamentos = debitosCancelamentos;
    }

    public String getValorAvulsoLancado() {
        return valorAvulsoLancado;
    }

    public void setValorAvulsoLancado(String valorAvulsoLancado) {
        this.valorAvulsoLancado = valorAvulsoLancado;
    }

    public String getDiariaSobreAvulso() {
        return diariaSobreAvulso;
    }

    public void setDiariaSobreAvulso(String diariaSobreAvulso) {
        this.diariaSobreAvulso = diariaSobreAvulso;
    }

    public String getResultadoSemanalAtual() {
        return resultadoSemanalAtual;
    }

    public void setResultadoSemanalAtual(String resultadoSemanalAtual) {
        this.resultadoSemanalAtual = resultadoSemanalAtual;
    }

    public String getSaldoSemanaAnterior() {
        return saldoSemanaAnterior;
    }

    public void setSaldoSemanaAnterior(String saldoSemanaAnterior) {
        this.saldoSemanaAnterior = saldoSemanaAnterior;
    }

    public String getOutrosGanhos() {
        return outrosGanhos;
    }

    public void setOutrosGanhos(String outrosGanhos) {
        this.outrosGanhos = outrosGanhos;
    }

    public String getSaldoCorrete() {
        return saldoCorrete;
    }

    public void setSaldoCorrete(String saldoCorrete) {
        this.saldoCorrete = saldoCorrete;
    }

    public String getSaldoPagoSimNao() {
        return saldoPagoSimNao;
    }

    public void setSaldoPagoSimNao(String saldoPagoSimNao) {
        this.saldoPagoSimNao = saldoPagoSimNao;
    }

    public String getDetalhes() {
        return detalhes;
    }

    public void setDetalhes(String detalhes) {
        this.detalhes = detalhes;
    }

    public String getDataBaixa() {
        return dataBaixa;
    }

    public void setDataBaixa(String dataBaixa) {
        this.dataBaixa = dataBaixa;
    }
}
