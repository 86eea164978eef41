/*
 * Holds the selection state for one product group: which product variant is chosen, and which
 * accessory is chosen for each accessory category. setProductGroupDetail or selectProductByCode
 * pick a product from the group detail, and the display getters (covers, price, name, labels) fall
 * back to group-level values while no product is chosen. setAccessoryBean needs a chosen product;
 * it reads the relation table, whose rows hold one accessory product id per category with 0
 * meaning none. From that table it fills the per-category candidate lists and current selections
 * that the other accessory methods read. Accessory beans are also cached by product code, and
 * reset clears all of this state.
 */
package app.productgroup;

import android.text.TextUtils;

import com.obrinex.axentclub.axentapp.bean.AccessoryCategoryInfo;
import com.obrinex.axentclub.axentapp.bean.ProductAccessoryBean;
import com.obrinex.axentclub.axentapp.bean.ProductDiffModel;
import com.obrinex.axentclub.axentapp.bean.ProductGroupDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util.LogUtil;

public class ProductGroupCalculate {
    /**
     * Group data that every product and diff lookup reads; several methods use it without a null
     * check, so it must be set before they are called.
     */
    private ProductGroupDetail groupDetail;
    /**
     * Accessory data for the chosen product; its relation table is read row by row, and each row
     * holds one accessory id per category column.
     */
    private ProductAccessoryBean accessoryBean;
    /**
     * The chosen variant; null means group-level values are shown instead.
     */
    private ProductGroupDetail.ProductDetail selectedProduct;
    /**
     * Only stored and returned here; reset puts it back to 1.
     */
    private int mode = 1;

    // 配件选择映射管理当前已选的配件
    private HashMap selections;
    // 配件分类关联的产品映射
    private HashMap categoryProducts;
    // 可以被直接选择的配件分类列表
    private List selectableCategories;
    // 需要选择的配件分类列表
    private List pendingCategories;


    // 缓存所有的配件数据，产品的主键为key
    private HashMap accessoryMap;


    /**
     * A category column counts as directly selectable only when every relation row names an
     * accessory for it, meaning its distinct values are non-empty and contain no 0; for example
     * [5, 6] is selectable and [0, 7] is not.
     */
    private boolean isSelectable(List row) {
        if (row == null || row.size() == 0) {
            return false;
        }

        return !row.contains(0);
    }

    // 检查是否与指定的关联兼容
    private boolean isCompatibleRow(List row, int index) {
        // The column at index is skipped so the caller can ask which values that column may take.
        // Every other column with a nonzero selection must equal the row's value exactly, so a row
        // holding 0 where something is selected fails. Example: with selections {0:5, 1:7} and
        // index 0, row [6, 7] passes and [5, 0] fails.
        if (row == null || row.size() == 0) {
            return false;
        }

        for(int i=0; i<row.size(); i++) {
            if (i == index) {
                continue;
            }

            int selectValue = getSelectedValue(i);
            if (selectValue == 0) {
                continue;
            }

            if (selectValue != (Integer)row.get(i)) {
                return false;
            }
        }

        return true;
    }
    // 两个关联之间没有冲突即为合法的关系
    private boolean isConsistentRelation(List row) {
        // Looser than isCompatibleRow: a 0 on either side acts as a wildcard, so a row fails only
        // where both the selection and the row name different accessories. Example: with
        // selections {0:5, 1:0}, rows [5, 0] and [5, 7] pass and [6, 7] fails.
        if (row == null || row.size() == 0) {
            return false;
        }

        for(int i=0; i<row.size(); i++) {
            int selectValue = getSelectedValue(i);
            if ((selectValue == 0) || ((Integer)row.get(i) == 0)) {
                continue;
            }

            if (selectValue != (Integer)row.get(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Every filter entry must equal the product's value for that field. An empty filter map
     * matches any product, and a product without the field fails because the filter value is
     * compared with null.
     */
    private boolean matchesFilter(HashMap filterFields, ProductGroupDetail.ProductDetail product) {
        Iterator iterator = filterFields.keySet().iterator();
        while (iterator.hasNext()) {
            String fieldKey = (String) iterator.next();
            String fieldValue = product.getFiledValue(fieldKey);

            String curFilterValue = (String) filterFields.get(fieldKey);
            if (!curFilterValue.equals(fieldValue)) {
                return false;
            }
        }

        return true;
    }
    //某一个属性的值的列表
    private List collectFieldValues(String fkey) {
        // Distinct, non-empty values of the field across all products of the group, in first-seen
        // order; null when the group has no products.
        List<ProductGroupDetail.ProductDetail> productList = groupDetail.getDetails().getProducts();
        if (productList == null || productList.size() == 0) {
            return null;
        }

        List resultList = new ArrayList();
        for(ProductGroupDetail.ProductDetail detail : productList) {
            String value = detail.getFiledValue(fkey);
            if (!TextUtils.isEmpty(value) && !resultList.contains(value)) {
                resultList.add(value);
            }
        }

        return resultList;
    }

    //某一个Column的值
    private List collectColumnValues(int fkey) {
        // Distinct values of column fkey over all relation rows, in first-seen order. Returns null
        // for a negative or out-of-range column or when there are no relations, and row 0 sets the
        // column count. Example: rows [[5,0],[5,7]] give [5] for column 0 and [0,7] for column 1.
        if (fkey < 0) {
            return null;
        }

        List<List<Integer>> relations = accessoryBean.getRelations();
        if (relations == null || relations.size() == 0) {
            return null;
        }

        if (fkey >= relations.get(0).size()) {
            return null;
        }

        List resultList = new ArrayList();
        for(List row : relations) {
            int value = (Integer)row.get(fkey);
            if (!resultList.contains(value)) {
                resultList.add(value);
            }
        }
        return resultList;
    }

    /**
     * 0 means no accessory is chosen for that category; 0 is also returned before setAccessoryBean
     * has filled the map and for an unknown category.
     */
    public int getSelectedValue(int fkey) {
        if (selections == null || selections.size() == 0) {
            return 0;
        }

        Integer value = (Integer) selections.get(fkey);
        return (value == null) ? 0 : value;
    }

    /**
     * Category names share the column index used in the relation rows and in selections.
     */
    public String getCategoryName(int fkey) {
        if (accessoryBean == null) {
            return null;
        }

        if (accessoryBean.getCategories() == null || fkey < 0 || fkey >= accessoryBean.getCategories().size()) {
            return null;
        }

        return accessoryBean.getCategories().get(fkey);
    }

    public String getSelectedFieldValue(String fkey) {
        if (selectedProduct == null) {
            return null;
        }

        return selectedProduct.getFiledValue(fkey);
    }

    /**
     * Builds name：value； for each diff of type info (case-insensitive) whose name and field value
     * are both non-empty, using full-width punctuation. Returns an empty string when no info diff
     * qualifies, and null when there is no chosen product, field map or diff list.
     */
    public String getInfoSummary() {
        if (selectedProduct == null) {
            return null;
        }

        HashMap<String, String> detail = selectedProduct.getFieldMap();
        if (detail == null || detail.size() == 0) {
            return null;
        }

        List<ProductGroupDetail.DiffsBean> diffs = groupDetail.getDetails().getDiffs();
        if (diffs == null || diffs.size() == 0) {
            return null;
        }

        StringBuffer summary = new StringBuffer();

        for(ProductGroupDetail.DiffsBean curDef : diffs) {
            if (!"info".equalsIgnoreCase(curDef.getType())) {
                 continue;
            }

            if (TextUtils.isEmpty(curDef.getName()) || TextUtils.isEmpty(detail.get(curDef.getField()))) {
                continue;
            }

            // 将info型属性内容拼接汇总
            summary.append(curDef.getName());
            summary.append("：");
            summary.append(detail.get(curDef.getField()));
            summary.append("；");
        }

        return summary.toString();
    }

    /**
     * Wraps each directly selectable category together with its candidate accessory ids; null
     * until setAccessoryBean has run.
     */
    public List getSelectableCategoryInfos() {
        if (selectableCategories == null || selectableCategories.size() == 0) {
            return null;
        }

        if (categoryProducts == null || categoryProducts.size() == 0) {
            return null;
        }

        List categories = new ArrayList();
        for(Integer fkey : (List<Integer>)selectableCategories) {
            List categoryProductIds = (List)categoryProducts.get(fkey);
            if (categoryProductIds != null) {
                AccessoryCategoryInfo info = new AccessoryCategoryInfo();
                info.setCategoryIndex(fkey);
                info.setProductIdList(categoryProductIds);
                categories.add(info);
            }
        }

        return categories;
    }

    /**
     * Same as the selectable list, but for categories whose column contains 0, and it also skips
     * categories whose id list is empty.
     */
    public List getPendingCategoryInfos() {
        if (pendingCategories == null || pendingCategories.size() == 0) {
            return null;
        }

        if (categoryProducts == null || categoryProducts.size() == 0) {
            return null;
        }

        List categories = new ArrayList();
        for(Integer fkey : (List<Integer>)pendingCategories) {
            List categoryProductIds = (List)categoryProducts.get(fkey);
            if (categoryProductIds != null && categoryProductIds.size() > 0) {
                AccessoryCategoryInfo info = new AccessoryCategoryInfo();
                info.setCategoryIndex(fkey);
                info.setProductIdList(categoryProductIds);
                categories.add(info);
            }
        }

        return categories;
    }

    /**
     * Linear search of the current accessory bean's products by id; the first match wins.
     */
    public ProductAccessoryBean.ProductsBean findProductById(int id) {
        if (accessoryBean == null || accessoryBean.getProducts() == null ||
                accessoryBean.getProducts().size() == 0) {
            return null;
        }

        for(ProductAccessoryBean.ProductsBean curProduct : accessoryBean.getProducts()) {
            if (id == curProduct.getId()) {
                return curProduct;
            }
        }

        return null;
    }

    /**
     * Same search as findProductById; null when no accessory bean or no products are loaded.
     */
    public ProductAccessoryBean.ProductsBean getProductBeanById(int id) {
        if (accessoryBean == null) {
            return null;
        }

        List<ProductAccessoryBean.ProductsBean> products = accessoryBean.getProducts();
        if (products == null || products.size() == 0) {
            return null;
        }

        for(ProductAccessoryBean.ProductsBean curProduct : products) {
            if (curProduct.getId() == id) {
                return curProduct;
            }
        }

        return null;
    }

    /**
     * Returns the distinct values that column fkey takes across rows agreeing with all other
     * current selections, in row order, or null when no row agrees. Example: with selections {0:5,
     * 1:7}, rows [[5,7],[6,7],[5,8]] and fkey 0, rows 0 and 1 match, giving [5, 6]. Needs an
     * accessory bean to be set.
     */
    public List getCompatibleValues(int fkey) {
        List filterResults = new ArrayList();
        List<List<Integer>> relations = accessoryBean.getRelations();
        for(int i=0; i<relations.size(); i++) {
            if (isCompatibleRow(relations.get(i), fkey)) {
                filterResults.add(i);
            }
        }

        if (filterResults.size() == 0) {
            return null;
        }

        List resultList = new ArrayList();
        for(int i=0; i<filterResults.size(); i++) {
            List curRow = relations.get((Integer)filterResults.get(i));
            if (!resultList.contains((Integer)curRow.get(fkey))) {
                resultList.add((Integer)curRow.get(fkey));
            }
        }

        return resultList;
    }

    /**
     * Looks up a bean stored by cacheAccessory under a product code.
     */
    public ProductAccessoryBean getAccessoryByCode(String mkey) {
        if (TextUtils.isEmpty(mkey) || accessoryMap == null || accessoryMap.size() == 0) {
            return null;
        }

        return (ProductAccessoryBean)accessoryMap.get(mkey);
    }

    public void cacheAccessory(String productCode, ProductAccessoryBean accessoryBean) {
        if (TextUtils.isEmpty(productCode) || accessoryBean == null) {
            return;
        }

        if (accessoryMap == null) {
            accessoryMap = new HashMap();
        }

        // The first bean cached for a code is kept; later beans for the same code are ignored
        // until reset empties the cache.
        if (accessoryMap.containsKey(productCode)) {
            return;
        }

        accessoryMap.put(productCode, accessoryBean);
    }

    /**
     * Needs a chosen product and a bean whose check() passes; otherwise the existing accessory
     * state is left as it is.
     */
    public void setAccessoryBean(ProductAccessoryBean accessoryBean) {
        if (selectedProduct == null) {
            return;
        }

        if (accessoryBean == null || !accessoryBean.check()) {
            return;
        }

        // 清空之前配件选择的相关数据
        clearAccessoryState();

        // Assigned after clearAccessoryState, which nulls accessoryBean; swapping the two steps
        // would lose the new bean.
        this.accessoryBean = accessoryBean;

        // 将配件信息按产品编码缓存起来
        cacheAccessory(selectedProduct.getProduct_code(), accessoryBean);

        // New collections are built here because clearAccessoryState nulled them, so all four are
        // non-null from this point on.
        selections = new HashMap();
        categoryProducts = new HashMap();
        selectableCategories = new ArrayList();
        pendingCategories = new ArrayList();

        List<String> accessoryCategories = this.accessoryBean.getCategories();
        // Each category index is a column of the relation table. Columns without a 0 start on
        // their first value, and columns with a 0 start unselected (0) and are left for
        // computeDefaultSelections. Example: rows [[5,0],[5,7]] select 5 for category 0 and leave
        // category 1 at 0.
        for(int accIndex=0; accIndex<accessoryCategories.size(); accIndex++) {
            List accList = collectColumnValues(accIndex);
            if (accList != null) {
                categoryProducts.put(accIndex, accList);
                if (isSelectable(accList)) {
                    selectableCategories.add(accIndex);
                    selections.put(accIndex, (Integer) accList.get(0));
                }
                else {
                    pendingCategories.add(accIndex);
                    selections.put(accIndex, 0);
                }
            }
        }

        // Must run after selections is filled, because it matches rows against those values.
        computeDefaultSelections();
    }

    public boolean hasAccessoryBean() {
        return (accessoryBean != null);
    }

    /**
     * Returns an empty string when no single-candidate selectable category has a known product
     * with a code or name, and null before setAccessoryBean has run.
     */
    public String getAccessorySummary() {
        if (selectableCategories == null || selectableCategories.size() == 0) {
            return null;
        }

        if (categoryProducts == null || categoryProducts.size() == 0) {
            return null;
        }

        StringBuffer accessorySummary = new StringBuffer();
        for(Integer accIndex : (List<Integer>)selectableCategories) {
            List productList = (List)categoryProducts.get(accIndex);
            // Columns with several candidate accessories are skipped, because their choice is not
            // fixed.
            if (productList == null || productList.size() > 1) {
                continue;
            }

            // 如果只有一个产品，则拼接其编码和名称
            ProductAccessoryBean.ProductsBean curProduct = getProductBeanById((Integer)productList.get(0));
            if (curProduct == null) {
                continue;
            }

            String accDesc = "";
            if (!TextUtils.isEmpty(curProduct.getProduct_code())) {
                accDesc += curProduct.getProduct_code();
            }

            if (!TextUtils.isEmpty(curProduct.getName())) {
                accDesc += curProduct.getName();
            }

            //将只有唯一一个值配件拼接起来，格式为：QTD78折边角；
            //注意，“；”是中文的分号
            if (!TextUtils.isEmpty(accDesc)) {
                accessorySummary.append(accDesc);
                accessorySummary.append("；");
            }
        }

        return accessorySummary.toString();
    }

    /**
     * Drops the current accessory bean and all selection data. Afterwards getSelectedValue returns
     * 0 and the category getters return null, while the per-code cache in accessoryMap is kept.
     */
    public void clearAccessoryState() {
        accessoryBean = null;

        if (selections != null) {
            selections.clear();
            selections = null;
        }
        if (categoryProducts != null) {
            categoryProducts.clear();
            categoryProducts = null;
        }
        if (selectableCategories != null) {
            selectableCategories.clear();
            selectableCategories = null;
        }
        if (pendingCategories != null) {
            pendingCategories.clear();
            pendingCategories = null;
        }
    }

    /**
     * One model per non-info diff, holding the distinct values that field takes across the group's
     * products. Diffs with no values are left out, and null is returned when the group has no
     * diffs.
     */
    public List getDiffModels() {
        List<ProductGroupDetail.DiffsBean> diffList = groupDetail.getDetails().getDiffs();
        if (diffList == null ||  diffList.size() == 0) {
            return null;
        }

        List models = new ArrayList();
        for(ProductGroupDetail.DiffsBean curDiff : diffList) {
            if ("info".equalsIgnoreCase(curDiff.getType())) {
                continue;
            }

            List candidates = collectFieldValues(curDiff.getField());
            if (candidates != null && candidates.size() > 0) {
                ProductDiffModel detail = new ProductDiffModel(curDiff, candidates);
                models.add(detail);
            }
        }

        return models;
    }

    /**
     * Without filters this is the distinct list from collectFieldValues. With filters it lists the
     * field value of every matching product, so repeated values stay repeated.
     */
    public List getFilteredFieldValues(HashMap filterFields, String filedKey) {
        if (TextUtils.isEmpty(filedKey)) {
            return null;
        }

        if (filterFields == null || filterFields.size() == 0) {
            return collectFieldValues(filedKey);
        }

        List<ProductGroupDetail.ProductDetail> productList = groupDetail.getDetails().getProducts();

        List matchList = new ArrayList();
        for(ProductGroupDetail.ProductDetail curProduct : productList) {
            if (!matchesFilter(filterFields, curProduct)) {
                continue;
            }

            if (!TextUtils.isEmpty(curProduct.getFiledValue(filedKey))) {
                matchList.add(curProduct.getFiledValue(filedKey));
            }
        }

        return matchList;
    }

    /**
     * For each category still at 0, fills in a value only when every row consistent with the
     * current selections names an accessory there, and takes that value from the first such row.
     * Example: with selections {0:5, 1:0} and rows [[5,7],[5,8]], both rows are consistent and
     * nonzero in column 1, so category 1 becomes 7; with rows [[5,0],[5,8]] it stays 0. Returns
     * early when no row is consistent.
     */
    public void computeDefaultSelections() {
        List filterResults = new ArrayList();
        List<List<Integer>> relations = accessoryBean.getRelations();
        for(int i=0; i<relations.size(); i++) {
            if (isConsistentRelation(relations.get(i))) {
                filterResults.add(i);
            }
        }

        if (filterResults.size() == 0) {
            return;
        }

        for(int i=0; i<accessoryBean.getCategories().size(); i++) {
            int curValue = getSelectedValue(i);
            if (curValue != 0) {
                continue;
            }

            // 所有合法关联在该分类上都不为0时，取第一个合法关联的值
            int index;
            for(index=0; index<filterResults.size(); index++) {
                List curRow = relations.get((Integer)filterResults.get(index));
                if ((Integer)curRow.get(i) == 0) {
                    break;
                }
            }

            if (index >= filterResults.size()) {
                int seletedRow = (Integer)filterResults.get(0);
                selections.put(i, (Integer) relations.get(seletedRow).get(i));
            }
        }
    }

    /**
     * Ignored until setAccessoryBean has put at least one category into selections.
     */
    public void setSelectedValue(int fkey, int value) {
        if (selections != null && selections.size() != 0) {
            selections.put(fkey, value);
        }
    }

    // 从所有的产品中根据条件查找
    public ProductGroupDetail.ProductDetail findProductByFields(HashMap filterFields) {
        // Returns the first product matching every filter entry, or null when there are no filters
        // or no match.
        if (filterFields == null || filterFields.size() == 0) {
            return null;
        }

        List<ProductGroupDetail.ProductDetail> productList = groupDetail.getDetails().getProducts();
        for(ProductGroupDetail.ProductDetail curProduct : productList) {
            if (matchesFilter(filterFields, curProduct)) {
                return curProduct;
            }
        }

        return null;
    }

    /**
     * Needs a loaded group whose checkProductGroupData passes; if no product has exactly this
     * code, the current choice is kept.
     */
    public void selectProductByCode(String product_code) {
        if (TextUtils.isEmpty(product_code)) {
            return;
        }

        if (groupDetail == null || !groupDetail.checkProductGroupData()) {
            return;
        }

        for(ProductGroupDetail.ProductDetail detail : groupDetail.getDetails().getProducts()) {
            if (!product_code.equals(detail.getProduct_code())) {
                continue;
            }

            selectedProduct = detail;
            LogUtil.logInfo("ProductGroup", "ProductGroupCalculate select product by code");
            break;
        }
    }

    /**
     * Returns an empty string rather than null when no product is chosen.
     */
    public String getProductCode() {
        return (selectedProduct != null) ? selectedProduct.getProduct_code() : "";
    }

    public boolean hasVerticalCovers() {
        ArrayList vcovers = getVerticalCovers();

        return (vcovers != null && vcovers.size() > 0);
    }

    public boolean hasSelectedProduct() {
        return (selectedProduct != null);
    }

    /**
     * Only a group with exactly one product selects that product automatically; otherwise the
     * previous selectedProduct is left as it was, not cleared.
     */
    public void setProductGroupDetail(ProductGroupDetail detail) {
        LogUtil.logInfo("ProductGroup", "ProductGroupCalculate setProductGroupDetail()");

        groupDetail = detail;

        // 只有一个产品，直接选中该产品
        if (groupDetail != null && groupDetail.checkProductGroupData() &&
                groupDetail.getDetails().getProducts().size() == 1) {
            LogUtil.logInfo("ProductGroup", "ProductGroupCalculate select only product");
            selectedProduct = groupDetail.getDetails().getProducts().get(0);
        }
    }

    public ProductGroupDetail getGroupDetail() {
        return groupDetail;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int aMode) {
        mode = aMode;
    }
    //主视图封面
    public ArrayList getMainCovers() {
        // With no chosen product the group-level covers are used; a chosen product without its own
        // main covers falls back to the details' main covers.
        if (selectedProduct == null) {
            return groupDetail.getCovers();
        }

        if (selectedProduct.getMcovers() != null && selectedProduct.getMcovers().size() > 0) {
            return selectedProduct.getMcovers();
        }

        return groupDetail.getDetails().getMcovers();
    }
    public ArrayList getVerticalCovers() {
        // Same fallback as the main covers but without the group-level step: the details' vertical
        // covers are used whenever the product has none.
        if (selectedProduct != null && selectedProduct.getVcovers() != null &&
                selectedProduct.getVcovers().size() > 0) {
            return selectedProduct.getVcovers();
        }

        return groupDetail.getDetails().getVcovers();
    }

    public ProductGroupDetail.ProductDetail getSelectedProduct() {
        return selectedProduct;
    }

    //获取价格信息
    public String getPriceText() {
        String price2 = "";
        String currency = "";
        // Uses the chosen product's price, or the group's minimum price when no product is chosen.
        if (selectedProduct != null) {
            price2 = selectedProduct.getPrice();
            currency = selectedProduct.getCurrencySymbol();
        }
        else {
            price2 = groupDetail.getMinPrice();
            currency = groupDetail.getCurrencySymbol();
        }
        String text = "";
        if (!TextUtils.isEmpty(currency)) {
            text += currency;
        }

        // An empty price gives an empty string even when a currency symbol exists; otherwise the
        // symbol prefixes the price, so symbol $ and price 12 give $12.
        if (TextUtils.isEmpty(price2)) {
            return "";
        }

        text += price2;

        return text;
    }

    //Product 总封面
    public String getFirstCover() {
        ArrayList covers = getMainCovers();
        if (covers != null && covers.size() > 0) {
            return (String)covers.get(0);
        }

        return null;
    }
    //主产品名
    public String getDisplayName() {
        // The chosen product's name, else the group name.
        if (selectedProduct != null) {
            return selectedProduct.getName();
        }
        return groupDetail.getName();
    }

    /**
     * Maps each selected accessory id through findProductById to its product code, and skips ids
     * with no product, including 0 unless some product has id 0. The order follows HashMap
     * iteration over the category keys, not category order.
     */
    public List getSelectedProductCodes() {
        if (selections == null || selections.size() == 0) {
            return null;
        }

        List products = new ArrayList();
        Iterator iterator = selections.keySet().iterator();
        while(iterator.hasNext()) {
            int productId = (Integer)selections.get(iterator.next());
            ProductAccessoryBean.ProductsBean curProduct = findProductById(productId);
            if (curProduct != null) {
                products.add(curProduct.getProduct_code());
            }
        }

        return products;
    }

    /**
     * Returns to the newly constructed state, except that accessoryMap, once created, stays as an
     * empty map.
     */
    public void reset() {
        LogUtil.logInfo("ProductGroup", "ProductGroupCalculate clear");

        groupDetail = null;
        selectedProduct = null;
        mode = 1;

        if (accessoryMap != null) {
            accessoryMap.clear();
        }

        clearAccessoryState();
    }

    /**
     * With diff values it builds quoted items, so code X1 with values white and large gives “X1”
     * “white” “large” with a trailing space. Without any diff value it falls back to code followed
     * by name, and with no code only the quoted values are returned.
     */
    public String getSelectedProductLabel() {
        if (selectedProduct == null) {
            return "";
        }

        String pcode = selectedProduct.getProduct_code();
        if (pcode == null) {
            pcode = "";
        }

        String pname = selectedProduct.getName();
        if (pname == null) {
            pname = "";
        }

        List<ProductGroupDetail.DiffsBean> diffList = groupDetail.getDetails().getDiffs();
        if (diffList == null ||  diffList.size() == 0) {
            return pcode + pname;
        }

        StringBuffer diffFields = new StringBuffer();
        for(ProductGroupDetail.DiffsBean curDiff : diffList) {
            if ("info".equalsIgnoreCase(curDiff.getType())) {
                continue;
            }

            String diffvalue = selectedProduct.getFiledValue(curDiff.getField());
            if (TextUtils.isEmpty(diffvalue)) {
                continue;
            }

            diffFields.append("“");
            diffFields.append(diffvalue);
            diffFields.append("” ");
        }

        if (diffFields.length() == 0) {
            return pcode + pname;
        }
        else if (!TextUtils.isEmpty(pcode)) {
            return "“" + pcode + "”" + " "  + diffFields.toString();
        }
        else {
            return diffFields.toString();
        }
    }

    /**
     * The product chosen through the diff options; null clears the choice.
     */
    public void setSelectedProduct(ProductGroupDetail.ProductDetail product) {
        selectedProduct = product;
    }
}
