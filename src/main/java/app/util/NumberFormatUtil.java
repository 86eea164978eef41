/*
 * Rounds floats to a chosen number of decimals and formats numbers with thousands grouping and two
 * decimals.
 */
package app.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public abstract class NumberFormatUtil {

    /**
     * 功能：四舍五入保留几位小数
     * @param value 要保留小数点的浮点数
     * @return 保留几位小数后的浮点数
     */
    public static float roundFloat(float value, int num) {
        // The BigDecimal holds the float's exact binary value, so 2.675f, stored just below 2.675,
        // rounds to 2.67 at two places.
        BigDecimal b = new BigDecimal(value);
        float f = b.setScale(num, BigDecimal.ROUND_HALF_UP).floatValue();
        return f;
    }

    /**
     * 将1234567转换成1,234,567.00
     * */
    public static String formatNumber(double number){
        if(number == 0){
            return "0";
        }

        java.text.DecimalFormat myformat = new java.text 
                .DecimalFormat(); 
        myformat.applyPattern("##,###.00"); 
        String str2 = myformat.format(number);
        // The pattern requires no integer digit, so 0.5 formats as .50 and -0.5 as -.50; these
        // branches add the leading zero.
        if(str2.lastIndexOf(".") == 0){
            str2 = "0"+str2;
        }else if(str2.startsWith("-.")){
            str2 = "-0"+str2.substring(1);
        }
        return str2;
    }

    public static String formatNumberString(String str){
        try{
            double number = Double.parseDouble(str);
            str = formatNumber(number);
        }catch(Exception e){
        }
        return str;
    }
}
