/*
 * Builds a view of one week of earnings. The constructor picks a reference date from a week offset
 * and fills two parallel seven-entry lists of formatted dates for the Monday-to-Sunday week that
 * contains it. It also prepares seven empty ValuesGanhos slots, which callers fill and
 * getTotalGanhosSemanal later sums. The date lists are built once, at construction, through
 * obterDiasDaSemana and its setters, so they reflect the clock at that moment. FuncoesAndroid does
 * all the date arithmetic, formatting and rounding.
 */
package com.calvitec.prestadores.iboltt.vo;

import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.model.ValuesGanhos;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GanhosVO {

    /**
     * Week offset fixed at construction; 0 selects the week of the current date, and
     * obterDiasDaSemana reads it through getSemana.
     */
    private int semana;

    /**
     * Texts from formatarData2, one per day in Monday-first order, produced by obterDiasDaSemana.
     */
    private ArrayList<String> labelDiasDaSemana;

    /**
     * Seven fixed labels set by the constructor in the same Monday-first order as dataCompleta;
     * obterDiasDaSemana never touches this field, despite its local list of the same name.
     */
    private ArrayList<String> diasDaSemana;

    /**
     * One ValuesGanhos per day slot, so index i here lines up with index i of the date lists.
     */
    private List<ValuesGanhos> ganhosNaSemana;

    /**
     * Texts from formatarData for the same seven days, index-aligned with labelDiasDaSemana.
     */
    private ArrayList<String> dataCompleta;

    public ArrayList<String> getDataCompleta() {
        return dataCompleta;
    }

    public void setDataCompleta(ArrayList<String> dataCompleta) {
        this.dataCompleta = dataCompleta;
    }

    public GanhosVO(int semana){
        // semana must be assigned before obterDiasDaSemana runs, because that method reads it
        // through getSemana to choose the reference date.
        this.semana = semana;
        obterDiasDaSemana();

        ganhosNaSemana = new ArrayList<>();
        diasDaSemana = new ArrayList<>();
        diasDaSemana.add("SEGUNDA");
        diasDaSemana.add("TERÇA");
        diasDaSemana.add("QUARTA");
        diasDaSemana.add("QUINTA");
        diasDaSemana.add("SEXTA");
        diasDaSemana.add("SÁBADO");
        diasDaSemana.add("DOMINGO");

        // Seven empty entries, one per day, so callers can update a day by index without adding
        // and getTotalGanhosSemanal always has something to sum.
        for(int i=0; i<7; i++)
            ganhosNaSemana.add(new ValuesGanhos());
    }

    public ArrayList<String> getDiasDaSemana() {
        return diasDaSemana;
    }

    public void setDiasDaSemana(ArrayList<String> diasDaSemana) {
        this.diasDaSemana = diasDaSemana;
    }

    /**
     * Returns the live list, so changes made by the caller show up in getTotalGanhosSemanal.
     */
    public List<ValuesGanhos> getGanhosNaSemana() {
        return ganhosNaSemana;
    }

    /**
     * A replacement of any size is accepted; getTotalGanhosSemanal sums whatever it holds and
     * treats null as zero.
     */
    public void setGanhosNaSemana(List<ValuesGanhos> ganhosNaSemana) {
        this.ganhosNaSemana = ganhosNaSemana;
    }

    public int getSemana() {
        return semana;
    }

    /**
     * Fills dataCompleta (formatarData) and labelDiasDaSemana (formatarData2) with seven entries
     * each, in the same order. For a date falling on weekday k, the day offsets run from
     * -(k-Monday) to 6-(k-Monday). For example, on a Wednesday the offsets are -2, -1, 0, 1, 2, 3
     * and 4.
     */
    private void obterDiasDaSemana(){
        // This local list ends up in dataCompleta, not in the field diasDaSemana that it shadows.
        ArrayList<String> diasDaSemana = new ArrayList<>();
        ArrayList<String> labelDiasDaSemana = new ArrayList<>();

        Date dataHoje;

        // Week 0 uses the current moment; otherwise diasAnteriores receives semana times -7, for
        // example -14 for semana 2.
        if(getSemana()==0) {
            dataHoje = new Date();
        }else{
            dataHoje = FuncoesAndroid.diasAnteriores(new Date(), getSemana()*7*-1);
        }

        // Matched against the Calendar day constants; a value outside them hits no case, leaving
        // dataCompleta and labelDiasDaSemana null on a new object.
        int dayOfWeek = FuncoesAndroid.diaDaSemana(dataHoje);


        switch (dayOfWeek){


            // Monday is itself the first slot, followed by offsets 1 to 6 through Sunday.
            case Calendar.MONDAY:
                Log.i("DADOS_TESTE", "--> MONDAY ");
                diasDaSemana.add(FuncoesAndroid.formatarData(dataHoje));
                labelDiasDaSemana.add(FuncoesAndroid.formatarData2(dataHoje));

                for (int i=1; i<7; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }
                // Each case calls both setters only after its seven entries exist, so the two
                // lists are always published together.
                setLabelDiasDaSemana(labelDiasDaSemana);
                setDataCompleta(diasDaSemana);

                break;

            case Calendar.TUESDAY:
                Log.i("DADOS_TESTE", "--> TUESDAY ");

                // Offset -1 supplies Monday, then today, then offsets 1 to 5 reach Sunday: 1 + 1 +
                // 5 = 7 entries.
                for (int i=-1; i<0; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }

                diasDaSemana.add(FuncoesAndroid.formatarData(dataHoje));
                labelDiasDaSemana.add(FuncoesAndroid.formatarData2(dataHoje));

                for (int i=1; i<6; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }
                setLabelDiasDaSemana(labelDiasDaSemana);
                setDataCompleta(diasDaSemana);

                break;

            case Calendar.WEDNESDAY:
                Log.i("DADOS_TESTE", "--> WEDNESDAY");

                for (int i=-2; i<0; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }
                diasDaSemana.add(FuncoesAndroid.formatarData(dataHoje));
                labelDiasDaSemana.add(FuncoesAndroid.formatarData2(dataHoje));

                for (int i=1; i<5; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }
                setLabelDiasDaSemana(labelDiasDaSemana);
                setDataCompleta(diasDaSemana);

                break;

            case Calendar.THURSDAY:
                Log.i("DADOS_TESTE", "--> THURSDAY");

                for (int i=-3; i<0; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }

                diasDaSemana.add(FuncoesAndroid.formatarData(dataHoje));
                labelDiasDaSemana.add(FuncoesAndroid.formatarData2(dataHoje));

                for (int i=1; i<4; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }
                setLabelDiasDaSemana(labelDiasDaSemana);
                setDataCompleta(diasDaSemana);

                break;

            case Calendar.FRIDAY:
                Log.i("DADOS_TESTE", "--> FRIDAY");

                for (int i=-4; i<0; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }

                diasDaSemana.add(FuncoesAndroid.formatarData(dataHoje));
                labelDiasDaSemana.add(FuncoesAndroid.formatarData2(dataHoje));

                for (int i=1; i<3; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }
                setLabelDiasDaSemana(labelDiasDaSemana);
                setDataCompleta(diasDaSemana);

                break;

            case Calendar.SATURDAY:
                Log.i("DADOS_TESTE", "--> SATURDAY");

                for (int i=-5; i<0; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }

                diasDaSemana.add(FuncoesAndroid.formatarData(dataHoje));
                labelDiasDaSemana.add(FuncoesAndroid.formatarData2(dataHoje));

                // Only one day remains after Saturday, so a single offset-1 call takes the place
                // of a forward loop.
                Date dataAmanha = FuncoesAndroid.diasDepois(dataHoje, 1);
                diasDaSemana.add(FuncoesAndroid.formatarData(dataAmanha));
                labelDiasDaSemana.add(FuncoesAndroid.formatarData2(dataAmanha));

                setLabelDiasDaSemana(labelDiasDaSemana);
                setDataCompleta(diasDaSemana);

                break;


            //Domingo fecha a semana: usa os seis dias anteriores e o próprio domingo
            case Calendar.SUNDAY:
                Log.i("DADOS_TESTE", "--> SUNDAY");

                for (int i=-6; i<0; i++) {
                    Date d = FuncoesAndroid.diasDepois(dataHoje, i);
                    diasDaSemana.add(FuncoesAndroid.formatarData(d));
                    labelDiasDaSemana.add(FuncoesAndroid.formatarData2(d));
                }

                diasDaSemana.add(FuncoesAndroid.formatarData(dataHoje));
                labelDiasDaSemana.add(FuncoesAndroid.formatarData2(dataHoje));


                setLabelDiasDaSemana(labelDiasDaSemana);
                setDataCompleta(diasDaSemana);

                break;

        }


    }

    public ArrayList<String> getLabelDiasDaSemana() {
        return labelDiasDaSemana;
    }

    public BigDecimal getTotalGanhosSemanal() {
        // Starts at zero, so a null or empty list yields 0 before rounding.
        BigDecimal totalGanhosSemanal = new BigDecimal(0);
        if (ganhosNaSemana != null && ganhosNaSemana.size() > 0) {
            for (int i = 0; i < ganhosNaSemana.size(); i++) {
                // Adds each day's getValueTotal in list order; a null value makes BigDecimal.add
                // throw NullPointerException.
                totalGanhosSemanal = totalGanhosSemanal.add(ganhosNaSemana.get(i).getValueTotal());
            }
        }

        // The sum is passed to arredondarValor with 2 as its second argument; for example, entries
        // 10.5 and 4.25 give 14.75.
        return FuncoesAndroid.arredondarValor(totalGanhosSemanal, 2);
    }

    public void setLabelDiasDaSemana(ArrayList<String> labelDiasDaSemana) {
        this.labelDiasDaSemana = labelDiasDaSemana;
    }
}
