/*
 * Keeps a driver's sign-up data in two unrelated places. One is a Serializable bean whose instance
 * accessors touch only its own fields. The other is a set of static accessors that each write and
 * read one named key through ReadWriter, so any code holding a Context sees the same stored
 * values. Same-named pairs such as getCep() and getCep(Context), or getCpf() and getCPF(Context),
 * hold separate data, and this class never copies between them. Most static getters pass a
 * fallback ("", -1 or false) for a key that was never written, while the rest rely on ReadWriter's
 * own default. clean writes the unset value to the sign-up keys, and isTaxi and isBike compare the
 * stored service id with fixed numbers.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import java.io.Serializable;

public class Cadastro implements Serializable {
    /**
     * Fixed stream id for Java serialization: an object written with this value can be read back
     * only while the class declares the same value, and changing it makes ObjectInputStream reject
     * earlier streams with InvalidClassException.
     */
    private static final long serialVersionUID = 7871599640093686146L;
    /**
     * The bean only holds these path strings; the stored photo paths read by the getCaminhoFoto*
     * methods live under their own keys and are not filled from these fields.
     */
    private String pathImagemRosto;
    private String pathImagemCNH;
    private String pathImagemOutros;
    private String enderecoResidencial;
    private String cpf;
    private String telefone;
    /**
     * A plain String field like the others, so it is part of the bean's serialized form because it
     * is not marked transient.
     */
    private String senha;
    /**
     * Independent booleans, each false in a new instance; the stored bank choice is a separate int
     * under KEY_BANCO, read by getBanco(Context).
     */
    private boolean bancoBrasil;
    private boolean caixaEconomica;
    private String agencia;
    private String conta;
    private String operacao;
    private String cpfatrocinador;
    /**
     * A String rather than a boolean, so it is null in a new instance and carries whatever text
     * the caller sets.
     */
    private String aceitaTermo;
    private String cidade;
    private String estado;
    private String numero;
    private String complemento;
    private String bairro;
    private String cep;
    private String email;
    private String pathImagemDocumento;

    public String getPathImagemRosto() {
        return pathImagemRosto;
    }

    public void setPathImagemRosto(String pathImagemRosto) {
        this.pathImagemRosto = pathImagemRosto;
    }

    public String getPathImagemCNH() {
        return pathImagemCNH;
    }

    public void setPathImagemCNH(String pathImagemCNH) {
        this.pathImagemCNH = pathImagemCNH;
    }

    public String getPathImagemOutros() {
        return pathImagemOutros;
    }

    public void setPathImagemOutros(String pathImagemOutros) {
        this.pathImagemOutros = pathImagemOutros;
    }

    public String getEnderecoResidencial() {
        return enderecoResidencial;
    }

    public void setEnderecoResidencial(String enderecoResidencial) {
        this.enderecoResidencial = enderecoResidencial;
    }

    /**
     * Returns the bean field only; the stored value under KEY_CPF is read by the static
     * getCPF(Context), whose name differs only in case.
     */
    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getTelefone() {
        return telefone;
    }

    /**
     * Overloaded by the static setTelefone(Context, String); this instance version changes only
     * the bean and leaves KEY_TELEFONE as it was.
     */
    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public boolean isBancoBrasil() {
        return bancoBrasil;
    }

    public void setBancoBrasil(boolean bancoBrasil) {
        this.bancoBrasil = bancoBrasil;
    }

    public boolean isCaixaEconomica() {
        return caixaEconomica;
    }

    public void setCaixaEconomica(boolean caixaEconomica) {
        this.caixaEconomica = caixaEconomica;
    }

    public String getAgencia() {
        return agencia;
    }

    public void setAgencia(String agencia) {
        this.agencia = agencia;
    }

    public String getConta() {
        return conta;
    }

    public void setConta(String conta) {
        this.conta = conta;
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    public String getCpfatrocinador() {
        return cpfatrocinador;
    }

    public void setCpfatrocinador(String cpfatrocinador) {
        this.cpfatrocinador = cpfatrocinador;
    }

    public String getAceitaTermo() {
        return aceitaTermo;
    }

    public void setAceitaTermo(String aceitaTermo) {
        this.aceitaTermo = aceitaTermo;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    /**
     * Bean value only; getCep(Context) reads the stored KEY_ZIPCODE instead.
     */
    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getPathImagemDocumento() {
        return pathImagemDocumento;
    }

    public void setPathImagemDocumento(String pathImagemDocumento) {
        this.pathImagemDocumento = pathImagemDocumento;
    }

    /**
     * The key literals here are plain strings with no shared constant, so the getter, the setter
     * and clean must spell each one identically or they address different keys; "" is the
     * fallback, so a missing name and a cleared one both come back empty.
     */
    public static String getNomeVeiculo(Context context){
        return ReadWriter.ler("EY_CADASTRO_NOME_VEICULO", context, "");
    }
    /**
     * Uses the lerInt overload without a default, so the result for a never-written key is
     * whatever ReadWriter supplies; after clean it is -1.
     */
    public static int getIdVeiculo(Context context){
        return ReadWriter.lerInt("EY_CADASTRO_ID_VEICULO", context);
    }
    /**
     * Stores the name and the id under two keys with two separate writes, logging each value under
     * the tag CADASTRO_ETAPA_1 just before its write. For example, setIdNomeVeiculo(ctx, "Carro",
     * 2) leaves getNomeVeiculo returning "Carro" and getIdVeiculo returning 2.
     */
    public static void setIdNomeVeiculo(Context context, String setNomeVeiculo, int setIdVeiculo){
        Log.e("CADASTRO_ETAPA_1", "nome veiculo = " + setNomeVeiculo);
        ReadWriter.grava("EY_CADASTRO_NOME_VEICULO", setNomeVeiculo, context);
        Log.e("CADASTRO_ETAPA_1", "id veiculo = " + setIdVeiculo);
        ReadWriter.grava("EY_CADASTRO_ID_VEICULO", setIdVeiculo, context);
    }

    /**
     * Reads the key twice, once for the log line and once for the return value, so every call
     * writes a log entry; isTaxi and isBike go through here and log too.
     */
    public static  int getIdServico(Context context){
        Log.e("CADASTRO_ETAPA_1", "id get servico = " + ReadWriter.lerInt("EY_CADASTRO_ID_SERVICO", context));
        return ReadWriter.lerInt("EY_CADASTRO_ID_SERVICO", context);
    }
    /**
     * This stored id drives isTaxi and isBike: 3 makes isTaxi true, 6 makes isBike true, and any
     * other value, including the -1 that clean writes, makes both false.
     */
    public static void setIdServico(Context context, int setIdServico){
        Log.e("CADASTRO_ETAPA_1", "id servico = " + setIdServico);
        ReadWriter.grava("EY_CADASTRO_ID_SERVICO", setIdServico, context);
    }

    public static String getNomeCompleto(Context context){
        return ReadWriter.ler("EY_CADASTRO_NOME_COMPLETO", context, "");
    }
    public static void setNomeCompleto(Context context, String nome){
        ReadWriter.grava("EY_CADASTRO_NOME_COMPLETO", nome, context);
    }

    /**
     * Like the other getters with a "" fallback, this cannot tell a never-set email from one that
     * was stored as "".
     */
    public static String getEmail(Context context){
        return ReadWriter.ler("KEY_EMAIL", context, "");
    }
    public static void setEmail(Context context, String email){
        ReadWriter.grava("KEY_EMAIL", email, context);
    }

    public static String getTelefone(Context context){
        return ReadWriter.ler("KEY_TELEFONE", context, "");
    }
    public static void setTelefone(Context context, String telefone){
        ReadWriter.grava("KEY_TELEFONE", telefone, context);
    }
    /**
     * Unlike getTelefone, getDdd and getDdi use the ler overload without a default, so their value
     * before any write is up to ReadWriter; after clean both read "".
     */
    public static String getDdd(Context context){
        return ReadWriter.ler("KEY_DDD", context);
    }
    public static void setDdd(Context context, String ddd){
        ReadWriter.grava("KEY_DDD", ddd, context);
    }
    public static String getDdi(Context context){
        return ReadWriter.ler("KEY_DDI", context);
    }
    public static void setDdi(Context context, String ddi){
        ReadWriter.grava("KEY_DDI", ddi, context);
    }
    /**
     * Returns -1 both when no id was ever stored and after clean writes -1, so -1 is the single
     * "no id" value to test for.
     */
    public static int getId(Context context) {
        return ReadWriter.lerInt("KEY_ID", context, -1);
    }
    public static void setId(Context context, int id) {
        ReadWriter.grava("KEY_ID", id, context);
    }
    /**
     * Follows the same -1 convention as getId, so a stage that was never set reads the same as a
     * cleared one.
     */
    public static int getStage(Context context){
        return ReadWriter.lerInt("KEY_STAGE", context, -1);
    }
    public static void setStage(Context context, int stage){
        ReadWriter.grava("KEY_STAGE", stage, context);
    }
    public static String getSituacao(Context context) {
        return ReadWriter.ler("KEY_SITUACAO_VEICULO", context, "");
    }
    public static void setSituacao(Context context, String situacao) {
        ReadWriter.grava("KEY_SITUACAO_VEICULO", situacao, context);
    }
    /**
     * Booleans go through gravaBoolean and lerBoolean rather than grava; the getter's false
     * fallback matches what clean writes, so unset and cleared read alike.
     */
    public static void setErroPlaca(Context context, boolean erroPlaca) {
        ReadWriter.gravaBoolean("KEY_ERRO_PLACA", erroPlaca, context);
    }
    public static boolean getErroPlaca(Context context){
        return ReadWriter.lerBoolean("KEY_ERRO_PLACA", context, false);
    }
    /**
     * Each vehicle detail from here through setChassi sits under its own key and reads back as ""
     * when absent; clean resets every one of them.
     */
    public static String getModelo(Context context) {
        return ReadWriter.ler("KEY_MODELO", context, "");
    }
    public static void setModelo(Context context, String modelo) {
        ReadWriter.grava("KEY_MODELO", modelo, context);
    }
    public static String getMarca(Context context) {
        return ReadWriter.ler("KEY_MARCA", context, "");
    }
    public static void setMarca(Context context, String marca) {
        ReadWriter.grava("KEY_MARCA", marca, context);
    }
    public static String getAno(Context context) {
        return ReadWriter.ler("KEY_ANO", context, "");
    }
    public static void setAno(Context context, String ano) {
        ReadWriter.grava("KEY_ANO", ano, context);
    }
    public static String getCor(Context context) {
        return ReadWriter.ler("KEY_COR", context, "");
    }
    public static void setCor(Context context, String cor) {
        ReadWriter.grava("KEY_COR", cor, context);
    }
    public static String getAnoModelo(Context context) {
        return ReadWriter.ler("KEY_ANO_MODELO", context, "");
    }
    public static void setAnoModelo(Context context, String anoModelo) {
        ReadWriter.grava("KEY_ANO_MODELO", anoModelo, context);
    }
    public static String getPlaca(Context context) {
        return ReadWriter.ler("KEY_PLACA", context, "");
    }
    public static void setPlaca(Context context, String placa) {
        ReadWriter.grava("KEY_PLACA", placa, context);
    }
    public static String getEstadoVeiculo(Context context) {
        return ReadWriter.ler("KEY_ESTADO_VEICULO", context, "");
    }
    public static void setEstadoVeiculo(Context context, String estadoVeiculo) {
        ReadWriter.grava("KEY_ESTADO_VEICULO", estadoVeiculo, context);
    }
    public static String getMunicipioVeiculo(Context context) {
        return ReadWriter.ler("KEY_MUNICIPIO_VEICULO", context, "");
    }
    public static void setMunicipioVeiculo(Context context, String municipioVeiculo) {
        ReadWriter.grava("KEY_MUNICIPIO_VEICULO", municipioVeiculo, context);
    }
    public static String getChassi(Context context) {
        return ReadWriter.ler("KEY_CHASSI", context, "");
    }
    public static void setChassi(Context context, String chassi) {
        ReadWriter.grava("KEY_CHASSI", chassi, context);
    }
    /**
     * Capacity is an int with a -1 fallback, which is also the value clean writes.
     */
    public static int getCapacidade(Context context) {
        return ReadWriter.lerInt("KEY_CAPACIDADE", context, -1);
    }
    public static void setCapacidade(Context context, int capacidade) {
        ReadWriter.grava("KEY_CAPACIDADE", capacidade, context);
    }
    /**
     * Storage counterpart of the bean's cpf field; setting one does not change the other.
     */
    public static String getCPF(Context context) {
        return ReadWriter.ler("KEY_CPF", context, "");
    }
    public static void setCPF(Context context, String cpf) {
        ReadWriter.grava("KEY_CPF", cpf, context);
    }
    public static String getDataNascimento(Context context) {
        return ReadWriter.ler("KEY_DATA_NASCIMENTO", context, "");
    }
    public static void setDataNascimento(Context context, String dataNascimento) {
        ReadWriter.grava("KEY_DATA_NASCIMENTO", dataNascimento, context);
    }
    public static String getBairro(Context context){
        return ReadWriter.ler("KEY_BAIRRO", context, "");
    }
    public static void setBairro(Context context, String bairro){
        ReadWriter.grava("KEY_BAIRRO", bairro, context);
    }
    /**
     * Reads KEY_CIDADE as an int with no explicit default; the bean's cidade String is a separate
     * value that this id never touches.
     */
    public static int getCidadeId(Context context) {
        return ReadWriter.lerInt("KEY_CIDADE", context);
    }
    public static void setCidadeId(Context context, int id) {
        ReadWriter.grava("KEY_CIDADE", id, context);
    }
    public static String getAddress(Context context){
        return ReadWriter.ler("KEY_ADDRESS", context, "");
    }
    public static void setAddress(Context context, String address){
        ReadWriter.grava("KEY_ADDRESS", address, context);
    }
    /**
     * The key is KEY_ZIPCODE, not a name matching the method, so search for that literal when
     * tracing where the postal code is written.
     */
    public static String getCep(Context context){
        return ReadWriter.ler("KEY_ZIPCODE", context, "");
    }
    public static void setCep(Context context, String cep){
        ReadWriter.grava("KEY_ZIPCODE", cep, context);
    }
    /**
     * Int with no explicit default, like getCidadeId; clean sets it to -1.
     */
    public static int getEstadoId(Context context){
        return ReadWriter.lerInt("KEY_ESTADO", context);
    }
    public static void setEstadoId(Context context, int id){
        ReadWriter.grava("KEY_ESTADO", id, context);
    }
    /**
     * Bank choice stored as an int id; clean writes -1 for none.
     */
    public static int getBanco(Context context) {
        return ReadWriter.lerInt("KEY_BANCO", context);
    }
    public static void setBanco(Context context, int bancoId) {
        ReadWriter.grava("KEY_BANCO", bancoId, context);
    }
    public static String getCaminhoFotoCnh(Context context) {
        return ReadWriter.ler("KEY_CAMINHO_FOTO_CNH", context, "");
    }
    public static void setCaminhoFotoCnh(Context context, String caminho) {
        ReadWriter.grava("KEY_CAMINHO_FOTO_CNH", caminho, context);
    }
    /**
     * Holds JSON as plain text that this class neither parses nor checks; with the ler overload
     * that has no default, its value before any write is up to ReadWriter.
     */
    public static String getJsonDocumentos(Context context) {
        return ReadWriter.ler("KEY_DOCUMENTO_JSON_CADASTRO", context);
    }
    public static void setJsonDocumentos(Context context, String json) {
        ReadWriter.grava("KEY_DOCUMENTO_JSON_CADASTRO", json, context);
    }
    public static String getApelido(Context context) {
        return ReadWriter.ler("KEY_APELIDO", context);
    }
    public static void setApelido(Context context, String apelido) {
        ReadWriter.grava("KEY_APELIDO", apelido, context);
    }
    public static String getCaminhoFotoRosto(Context context) {
        return ReadWriter.ler("KEY_CAMINHO_FOTO_ROSTO", context, "");
    }
    public static void setCaminhoFotoRosto(Context context, String caminho) {
        ReadWriter.grava("KEY_CAMINHO_FOTO_ROSTO", caminho, context);
    }
    public static String getCaminhoFotoDocumentos(Context context) {/* utilizado para leitura/gravação da foto do documento do usuário, Bike ou Moto*/
        return ReadWriter.ler("KEY_CAMINHO_FOTO_DOCUMENTO", context, "");
    }
    public static void setCaminhoFotoDocumentos(Context context, String caminho) {/* utilizado para leitura/gravação da foto do documento do usuário, Bike ou Moto*/
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO", caminho, context);
    }
    /**
     * Unlike the sibling photo-path getters, this one passes no "" fallback, so a never-written
     * key reads whatever ReadWriter's default is.
     */
    public static String getCaminhoFotoDocumentosTaxi(Context context) {
        return ReadWriter.ler("KEY_CAMINHO_FOTO_DOCUMENTO_TAXI", context);
    }
    public static void setCaminhoFotoDocumentosTaxi(Context context, String caminho) {
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO_TAXI", caminho, context);
    }
    public static String getCaminhoFotoDocumentosCOMRESBike(Context context) {
        return ReadWriter.ler("KEY_CAMINHO_FOTO_DOCUMENTO_COMRES_BIKE", context, "");
    }
    public static void setCaminhoFotoDocumentosCOMRESBike(Context context, String caminho) {
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO_COMRES_BIKE", caminho, context);
    }
    public static String getCaminhoFotoDocumentosRgBike(Context context) {
        return ReadWriter.ler("KEY_CAMINHO_FOTO_DOCUMENTO_RG_BIKE", context, "");
    }
    public static void setCaminhoFotoDocumentosRgBike(Context context, String caminho) {
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO_RG_BIKE", caminho, context);
    }
    /**
     * Also read without a fallback; clean stores "" here.
     */
    public static String getAvatar(Context context) {
        return ReadWriter.ler("KEY_AVATAR", context);
    }
    public static void setAvatar(Context context, String avatar) {
        ReadWriter.grava("KEY_AVATAR", avatar, context);
    }
    /**
     * Int with no explicit default; after clean it reads -1.
     */
    public static int getTipoUsuario(Context context) {
        return ReadWriter.lerInt("KEY_TIPO_USUARIO", context);
    }
    public static void setTipoUsuario(Context context, int tipo) {
        ReadWriter.grava("KEY_TIPO_USUARIO", tipo, context);
    }
    public static boolean getUsuarioLogado(Context context) {
        return ReadWriter.lerBoolean("KEY_USUARIO_LOGADO", context, false);
    }
    public static void setUsuarioLogado(Context context, boolean usuario) {
        ReadWriter.gravaBoolean("KEY_USUARIO_LOGADO", usuario, context);
    }
    public static boolean getFirst(Context context) {
        return ReadWriter.lerBoolean("KEY_FIRST", context, false);
    }
    public static void setFirst(Context context, boolean first) {
        ReadWriter.gravaBoolean("KEY_FIRST", first, context);
    }
    /**
     * Stores the given text under KEY_EMAILORTELEFONE whether it holds an email or a phone number;
     * the parameter name puts no limit on it.
     */
    public static void setEmailOrTelefone(Context context, String telefone){
        ReadWriter.grava("KEY_EMAILORTELEFONE", telefone, context);
    }
    public static String getEmailOrTelefone(Context context){
        return ReadWriter.ler("KEY_EMAILORTELEFONE", context, "");
    }
    public static void setRecuperarCadastro(Context context, boolean recuperar) {
        ReadWriter.gravaBoolean("KEY_RECUPERAR_CADASTRO", recuperar, context);
    }
    /**
     * Reads false when never set, which is also what clean writes.
     */
    public static boolean getRecuperarCadastro(Context context) {
        return ReadWriter.lerBoolean("KEY_RECUPERAR_CADASTRO", context, false);
    }
    /**
     * Example: after setIdServico(ctx, 3) this returns true and isBike returns false; after clean
     * both return false because the id becomes -1.
     */
    public static boolean isTaxi(Context context) {
        return getIdServico(context) == 3;
    }
    public static boolean isBike(Context context) {
        return getIdServico(context) == 6;
    }
    /**
     * Resets every sign-up key to its "unset" value: empty strings for text, -1 for numeric ids
     * and counts, false for flags. Keys read with lerInt are written with -1 so their getters
     * report "none". This also clears KEY_TIPO_SERVICO, which has no getter in this class. The
     * login session's KEY_TOKEN and KEY_USUARIO_LOGADO are left alone, so leaving the sign-up or
     * saving a vehicle keeps the driver logged in. Any new key added above must be added here too,
     * or it will outlive a logout.
     */
    public static void clean(Context context) {
        // Each grava call stores one key on its own, and no key is written here with two different
        // values, so the order of these writes does not change the end state.
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO_COMRES_BIKE", "", context);
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO_RG_BIKE", "", context);
        ReadWriter.grava("KEY_CAMINHO_FOTO_CNH", "", context);
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO", "", context); /* utilizado para leitura/gravação da foto do documento do usuário, Bike ou Moto*/
        ReadWriter.grava("KEY_CAMINHO_FOTO_ROSTO", "", context);
        ReadWriter.grava("KEY_TIPO_SERVICO", "", context);
        ReadWriter.grava("KEY_DDI", "", context);
        ReadWriter.grava("KEY_AVATAR", "", context);
        ReadWriter.grava("KEY_EMAILORTELEFONE", "", context);
        ReadWriter.grava("KEY_BANCO", -1, context);
        ReadWriter.grava("KEY_TIPO_USUARIO", -1, context);
        ReadWriter.grava("KEY_ZIPCODE", "", context);
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO", "", context); /* utilizado para leitura/gravação da foto do documento do usuário, Bike ou Moto*/
        ReadWriter.grava("KEY_CAMINHO_FOTO_CNH", "", context);
        ReadWriter.grava("KEY_ESTADO", -1, context);
        ReadWriter.grava("KEY_ADDRESS", "", context);
        ReadWriter.grava("KEY_CIDADE", -1, context);
        ReadWriter.grava("KEY_BAIRRO", "", context);
        ReadWriter.grava("KEY_DATA_NASCIMENTO", "", context);
        ReadWriter.grava("KEY_CPF", "", context);
        ReadWriter.grava("KEY_CAPACIDADE", -1, context);
        ReadWriter.grava("KEY_CHASSI", "", context);
        ReadWriter.grava("KEY_MUNICIPIO_VEICULO", "", context);
        ReadWriter.grava("KEY_ESTADO_VEICULO", "", context);
        ReadWriter.grava("KEY_PLACA", "", context);
        ReadWriter.grava("KEY_ANO", "", context);
        ReadWriter.grava("KEY_MARCA", "", context);
        ReadWriter.grava("KEY_MODELO", "", context);
        ReadWriter.grava("KEY_SITUACAO_VEICULO", "", context);
        ReadWriter.grava("KEY_DDD", "", context);
        // The EY_ keys are cleared with the exact literals their accessors use; -1 for the two ids
        // and "" for the two names.
        ReadWriter.grava("EY_CADASTRO_ID_VEICULO", -1, context);
        ReadWriter.grava("EY_CADASTRO_NOME_VEICULO", "", context);
        ReadWriter.grava("EY_CADASTRO_NOME_COMPLETO", "", context);
        ReadWriter.grava("EY_CADASTRO_ID_SERVICO", -1, context);
        ReadWriter.grava("KEY_ANO_MODELO", "", context);
        ReadWriter.grava("KEY_APELIDO", "", context);
        ReadWriter.grava("KEY_DOCUMENTO_JSON_CADASTRO", "", context);
        ReadWriter.grava("KEY_CAMINHO_FOTO_DOCUMENTO_TAXI", "", context);
        ReadWriter.grava("KEY_TELEFONE", "", context);
        ReadWriter.grava("KEY_EMAIL", "", context);
        ReadWriter.grava("KEY_STAGE", -1, context);
        // KEY_FIRST is not among the flags reset here, so getFirst keeps its value across this
        // reset.
        ReadWriter.gravaBoolean("KEY_RECUPERAR_CADASTRO", false, context);
        ReadWriter.gravaBoolean("KEY_ERRO_PLACA", false, context);
        // After this write, getId returns -1, the same as before any sign-up.
        ReadWriter.grava("KEY_ID", -1, context);
    }

    /**
     * Returns the constant stream id declared above; it reads nothing from storage.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
