/*
 * Models one week of points for a weekly chart. The constructor picks a reference day that is
 * semana weeks back from today, builds the seven Monday-to-Sunday dates around it in two formats,
 * and seeds seven zero values that line up with the Monday-first weekday names. Callers then
 * replace the values and read the sum from getTotalGanhosSemanal.
 */
package com.calvitec.prestadores.iboltt.vo;

import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PontosVO {

	/**
	 * Has seven entries, index 0 being Monday, parallel to diasDaSemana and dataCompleta.
	 */
	private List<BigDecimal> pontosNaSemana;
	private ArrayList<String> diasDaSemana;
	private ArrayList<String> labelDiasDaSemana;
	/**
	 * Each date comes from formatarData, in the same Monday-to-Sunday order as labelDiasDaSemana,
	 * which uses formatarData2 instead.
	 */
	private ArrayList<String> dataCompleta;
	private int semana;

	public PontosVO(int semana) {
		super();
		// Must be set before obterDiasDaSemana runs, because that method reads getSemana to choose
		// the reference day.
		this.semana = semana;
		obterDiasDaSemana();
		this.pontosNaSemana = new ArrayList<BigDecimal>();
		this.diasDaSemana = new ArrayList<String>();
		this.diasDaSemana.add("SEGUNDA");
		this.diasDaSemana.add("TER\u00c7A");
		this.diasDaSemana.add("QUARTA");
		this.diasDaSemana.add("QUINTA");
		this.diasDaSemana.add("SEXTA");
		this.diasDaSemana.add("S\u00c1BADO");
		this.diasDaSemana.add("DOMINGO");

		// Seeds seven zeros so that the total starts at 0 and each index can be replaced by
		// weekday.
		for (int i = 0; i < 7; i++) {
			pontosNaSemana.add(new BigDecimal(0));
		}
	}

	public ArrayList<String> getDataCompleta() {
		return dataCompleta;
	}

	public void setDataCompleta(ArrayList<String> dataCompleta) {
		this.dataCompleta = dataCompleta;
	}

	public ArrayList<String> getDiasDaSemana() {
		return diasDaSemana;
	}

	public void setDiasDaSemana(ArrayList<String> diasDaSemana) {
		this.diasDaSemana = diasDaSemana;
	}

	public List<BigDecimal> getPontosNaSemana() {
		return pontosNaSemana;
	}

	public void setPontosNaSemana(List<BigDecimal> pontosNaSemana) {
		this.pontosNaSemana = pontosNaSemana;
	}

	public int getSemana() {
		return semana;
	}

	/**
	 * Each case passes offsets to diasDepois that start at the Monday of the reference day's week
	 * and end at its Sunday, so both lists always hold seven entries. Example: a Wednesday (code
	 * 4) uses offsets -2, -1, 0, 1, 2, 3, 4. The numbering follows the case labels, with 1 meaning
	 * Sunday and 2 meaning Monday.
	 */
	private void obterDiasDaSemana(){
		ArrayList<String> dataCompletaAux = new ArrayList<String>();
		ArrayList<String> labelDiasDaSemanaAux = new ArrayList<String>();
		Date dia;

		if(getSemana() == 0){
			dia = new Date();
		}else{
			// For example, semana 2 gives a difference of 14, which is passed negated, as -14, to
			// diasAnteriores.
			int diferenca = (getSemana() * 7);
			dia = FuncoesAndroid.diasAnteriores(new Date(), diferenca * -1);
		}

		Date diaAux;

		int tipoDia = FuncoesAndroid.diaDaSemana(dia);
		switch (tipoDia) {
		case 1: //	DOMINGO
			Log.i("DADOS_TESTE", "--> "+ "SUNDAY");
			// Sunday comes last in a Monday-first week, so the six earlier days (offsets -6 to -1)
			// are added before the reference day itself.
			for (int i = -6; i < 0; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			dataCompletaAux.add(FuncoesAndroid.formatarData(dia));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(dia));
			setLabelDiasDaSemana(labelDiasDaSemanaAux);
			setDataCompleta(dataCompletaAux);
			break;
		case 2: //	SEGUNDA
			Log.i("DADOS_TESTE", "--> "+"MONDAY ");
			dataCompletaAux.add(FuncoesAndroid.formatarData(dia));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(dia));
			for (int i = 1; i < 7; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			setLabelDiasDaSemana(labelDiasDaSemanaAux);
			setDataCompleta(dataCompletaAux);
			break;
		case 3: //	TERCA
			Log.i("DADOS_TESTE", "--> "+"TUESDAY ");
			diaAux = FuncoesAndroid.diasDepois(dia, -1);
			dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
			dataCompletaAux.add(FuncoesAndroid.formatarData(dia));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(dia));
			for (int i = 1; i < 6; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			setLabelDiasDaSemana(labelDiasDaSemanaAux);
			setDataCompleta(dataCompletaAux);
			break;
		case 4: //	QUARTA
			Log.i("DADOS_TESTE", "--> "+"WEDNESDAY");
			for (int i = -2; i < 0; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			dataCompletaAux.add(FuncoesAndroid.formatarData(dia));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(dia));
			for (int i = 1; i < 5; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			setLabelDiasDaSemana(labelDiasDaSemanaAux);
			setDataCompleta(dataCompletaAux);
			break;
		case 5: //	QUINTA
			Log.i("DADOS_TESTE", "--> "+"THURSDAY");
			for (int i = -3; i < 0; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			dataCompletaAux.add(FuncoesAndroid.formatarData(dia));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(dia));
			for (int i = 1; i < 4; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			setLabelDiasDaSemana(labelDiasDaSemanaAux);
			setDataCompleta(dataCompletaAux);
			break;
		case 6: //	SEXTA
			Log.i("DADOS_TESTE", "--> "+"FRIDAY");
			for (int i = -4; i < 0; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			dataCompletaAux.add(FuncoesAndroid.formatarData(dia));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(dia));
			for (int i = 1; i < 3; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			setLabelDiasDaSemana(labelDiasDaSemanaAux);
			setDataCompleta(dataCompletaAux);
			break;
		case 7: //	SABADO
			Log.i("DADOS_TESTE", "--> "+"SATURDAY");
			for (int i = -5; i < 0; i++) {
				diaAux = FuncoesAndroid.diasDepois(dia, i);
				dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
				labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			}
			dataCompletaAux.add(FuncoesAndroid.formatarData(dia));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(dia));
			diaAux = FuncoesAndroid.diasDepois(dia, 1);
			dataCompletaAux.add(FuncoesAndroid.formatarData(diaAux));
			labelDiasDaSemanaAux.add(FuncoesAndroid.formatarData2(diaAux));
			setLabelDiasDaSemana(labelDiasDaSemanaAux);
			setDataCompleta(dataCompletaAux);
			break;
		// Any other code leaves dataCompleta and labelDiasDaSemana null, so callers of their
		// getters would receive null.
		default:
			break;
		}
	}


	public ArrayList<String> getLabelDiasDaSemana() {
		return labelDiasDaSemana;
	}

	/**
	 * Adds up every entry and then rounds the sum with arredondarValor to 2 places. A null or
	 * empty list gives a rounded zero. Example: 10.5, 3.25 and five zeros sum to 13.75 before
	 * rounding.
	 */
	public BigDecimal getTotalGanhosSemanal() {
		BigDecimal total = new BigDecimal(0);
		if (pontosNaSemana != null && pontosNaSemana.size() > 0) {
			for (int i = 0; i < pontosNaSemana.size(); i++) {
				total = total.add(pontosNaSemana.get(i));
			}
		}
		return FuncoesAndroid.arredondarValor(total, 2);
	}

	public void setLabelDiasDaSemana(ArrayList<String> labelDiasDaSemana) {
		this.labelDiasDaSemana = labelDiasDaSemana;
	}
}
