/*
 * Keeps one process-wide map from product group id to that group's ProductGroupCalculate, reached
 * through the singleton that getInstance creates on first use. Callers save, look up and remove
 * calculators by the same id string.
 */
package app.productgroup;

import java.util.HashMap;

import app.util.LogUtil;

public class CalculateCache {
    private HashMap calculators;
    private static CalculateCache instance = null;

    private CalculateCache() {
        calculators = new HashMap();
    }

    public static synchronized CalculateCache getInstance() {
        if (instance == null) {
            instance = new CalculateCache();
        }

        return instance;
    }

    //删除产品组件
    public void removeCalculate(String groupId) {
        LogUtil.logInfo("ProductGroup", "deleteProductGroupCalculate: " + groupId);

        calculators.remove(groupId);
    }
    //获取产品组件
    public ProductGroupCalculate getCalculate(String groupId) {

        return (ProductGroupCalculate)calculators.get(groupId);
    }
    //保存产品组件
    public void saveCalculate(String groupId, ProductGroupCalculate calculate) {
        LogUtil.logInfo("ProductGroup", "saveProductGroupCalculate: " + groupId);

        // The first calculator saved under an id stays; a later save with the same id is logged
        // but ignored, so an entry must be removed before it can be replaced.
        if (calculators.containsKey(groupId)) {
            return;
        }

        calculators.put(groupId, calculate);
    }
}
