/*
 * Holds one product group parsed from JSON: group-level prices, covers and sharing data, plus a
 * details block with the group's product list and a list of differing fields. After parsing,
 * updateProductDetailFiledMap takes one product's raw JSON object. It finds the product in
 * details.products with the same product_code and stores every key of that object as the product's
 * fieldMap. It then runs the colour clean-up: the first diff typed "Color" names a field, and in
 * each product's fieldMap that field's value is cut back to the text before its first comma.
 * checkProductGroupData tells callers whether any products were parsed.
 */
package com.obrinex.axentclub.axentapp.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.util.JsonUtil;

/** 产品组详情bean */
public class ProductGroupDetail {

    private String abc_type;
    private ArrayList<String> covers;
    private String currencySymbol;
    private String dailySellingPrice;
    /** 详情内容列表数据 */
    private ProductGroupDetailContent details;
    private int id;
    private String introduction;
    private String level;
    /**
     * maxPrice and minPrice are kept as text; nothing in this class parses them as numbers.
     */
    private String maxPrice;
    /**
     * Gson fills this from the JSON key "min-price", which is not a legal Java name.
     */
    @SerializedName(value = "min-price")
    private String minPrice;
    private ArrayList<String> multipleStatus;
    private String name;
    private String promotionalPrice;
    private String sharedCover;
    private String sharedDescription;
    private String sharedURL;
    private String status;
    private String video;
    private String view360;
    /** 封面 */
    private String viewcover;

    /**
     * One entry of details.diffs. Only type and field are read in this class: filterColorFiled
     * looks for type "Color" in any letter case and uses field as the key into each product's
     * fieldMap.
     */
    public static class DiffsBean {
        private String field;
        private String name;
        private String type;

        public String getField() {
            return field;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public void setField(String field) {
            this.field = field;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /** 详情内容列表中的数据 */
    public static class ProductGroupDetailContent {

        /**
         * Scanned in order by filterColorFiled; only the first Color entry counts.
         */
        private List<DiffsBean> diffs;
        private ArrayList<String> mcovers;
        /**
         * The JSON key "package" is a Java keyword, so Gson maps it onto this field through the
         * annotation.
         */
        @SerializedName(value = "package")
        private String packageX;
        /** 该产品组的产品列表 */
        private List<ProductDetail> products;
        private String technical;
        private ArrayList<String> vcovers;

        public List<DiffsBean> getDiffs() {
            return diffs;
        }

        public ArrayList<String> getMcovers() {
            return mcovers;
        }

        public String getPackageX() {
            return packageX;
        }

        public List<ProductDetail> getProducts() {
            return products;
        }

        public String getTechnical() {
            return technical;
        }

        public ArrayList<String> getVcovers() {
            return vcovers;
        }

        public void setDiffs(List<DiffsBean> diffs) {
            this.diffs = diffs;
        }

        public void setMcovers(ArrayList<String> mcovers) {
            this.mcovers = mcovers;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public void setProducts(List<ProductDetail> products) {
            this.products = products;
        }

        public void setTechnical(String technical) {
            this.technical = technical;
        }

        public void setVcovers(ArrayList<String> vcovers) {
            this.vcovers = vcovers;
        }
    }

    /** 详情中产品列表的产品内容 */
    public static class ProductDetail {
        private String abc_type;
        private String assembly;
        private String currencySymbol;
        private String dailySellingPrice;
        /** 该产品所在的产品组名 */
        private String familyName;
        /** 存储的该产品的字段数据 */
        private HashMap<String, String> fieldMap;
        private int id;
        private String instruction;
        private ArrayList<String> mcovers;
        private ArrayList<String> multipleStatus;
        private String name;
        /**
         * Filled from the JSON key "pre-assembly".
         */
        @SerializedName(value = "pre-assembly")
        private String preassembly;
        private String price;
        private String productClearState;
        /**
         * updateProductDetailFiledMap matches raw JSON to products by this code; a product whose
         * code is null or different never gets a fieldMap from it.
         */
        private String product_code;
        private String promotionalPrice;
        private String sharedCover;
        private String sharedDescription;
        private String sharedURL;
        private String size;
        private boolean specification;
        private String status;
        private String troubleshooting;
        /**
         * Filled from the JSON key "3D-model"; a Java name cannot start with a digit or contain a
         * hyphen.
         */
        @SerializedName(value = "3D-model")
        private boolean value3dmodel;
        private ArrayList<String> vcovers;
        /**
         * Unlike the group-level video, which is a String, the product's video is a boolean flag.
         */
        private boolean video;

        public String getAbc_type() {
            return abc_type;
        }

        public String getAssembly() {
            return assembly;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public String getDailySellingPrice() {
            return dailySellingPrice;
        }

        public String getFamilyName() {
            return familyName;
        }

        /**
         * Returns the map itself rather than a copy, so changes made by callers show up in
         * getFiledValue and in later colour filtering.
         */
        public HashMap<String, String> getFieldMap() {
            return fieldMap;
        }

        /**
         * 获取指定字段的值，字段名为空或无字段数据时返回null
         *
         * @param filedName 字段名
         */
        public String getFiledValue(String filedName) {
            // A null or empty name, a null map and an empty map all give null; otherwise the
            // lookup also gives null for a key the map lacks, so callers cannot tell these cases
            // apart.
            if (!TextUtils.isEmpty(filedName)
                    && fieldMap != null
                    && fieldMap.size() != 0) {
                return fieldMap.get(filedName);
            }
            return null;
        }

        public int getId() {
            return id;
        }

        public String getInstruction() {
            return instruction;
        }

        public ArrayList<String> getMcovers() {
            return mcovers;
        }

        public ArrayList<String> getMultipleStatus() {
            return multipleStatus;
        }

        public String getName() {
            return name;
        }

        public String getPreassembly() {
            return preassembly;
        }

        public String getPrice() {
            return price;
        }

        public String getProductClearState() {
            return productClearState;
        }

        public String getProduct_code() {
            return product_code;
        }

        public String getPromotionalPrice() {
            return promotionalPrice;
        }

        public String getSharedCover() {
            return sharedCover;
        }

        public String getSharedDescription() {
            return sharedDescription;
        }

        public String getSharedURL() {
            return sharedURL;
        }

        public String getSize() {
            return size;
        }

        public String getStatus() {
            return status;
        }

        public String getTroubleshooting() {
            return troubleshooting;
        }

        public ArrayList<String> getVcovers() {
            return vcovers;
        }

        public boolean isSpecification() {
            return specification;
        }

        public boolean isValue3dmodel() {
            return value3dmodel;
        }

        public boolean isVideo() {
            return video;
        }

        public void setAbc_type(String abc_type) {
            this.abc_type = abc_type;
        }

        public void setAssembly(String assembly) {
            this.assembly = assembly;
        }

        public void setCurrencySymbol(String currencySymbol) {
            this.currencySymbol = currencySymbol;
        }

        public void setDailySellingPrice(String dailySellingPrice) {
            this.dailySellingPrice = dailySellingPrice;
        }

        public void setFamilyName(String familyName) {
            this.familyName = familyName;
        }

        public void setFieldMap(HashMap<String, String> fieldMap) {
            this.fieldMap = fieldMap;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public void setMcovers(ArrayList<String> mcovers) {
            this.mcovers = mcovers;
        }

        public void setMultipleStatus(ArrayList<String> multipleStatus) {
            this.multipleStatus = multipleStatus;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPreassembly(String preassembly) {
            this.preassembly = preassembly;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProductClearState(String productClearState) {
            this.productClearState = productClearState;
        }

        public void setProduct_code(String product_code) {
            this.product_code = product_code;
        }

        public void setPromotionalPrice(String promotionalPrice) {
            this.promotionalPrice = promotionalPrice;
        }

        public void setSharedCover(String sharedCover) {
            this.sharedCover = sharedCover;
        }

        public void setSharedDescription(String sharedDescription) {
            this.sharedDescription = sharedDescription;
        }

        public void setSharedURL(String sharedURL) {
            this.sharedURL = sharedURL;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSpecification(boolean specification) {
            this.specification = specification;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTroubleshooting(String troubleshooting) {
            this.troubleshooting = troubleshooting;
        }

        public void setValue3dmodel(boolean value3dmodel) {
            this.value3dmodel = value3dmodel;
        }

        public void setVcovers(ArrayList<String> vcovers) {
            this.vcovers = vcovers;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }
    }

    /**
     * 判断该产品组数据是否合格
     *
     * @return true合格 false不合格
     */
    public boolean checkProductGroupData() {
        // True only when a details block exists and its product list holds at least one entry; a
        // group with diffs but no products counts as not valid.
        return details != null
                && details.getProducts() != null
                && details.getProducts().size() != 0;
    }

    /**
     * 切割产品的颜色 例：09,09
     */
    public void filterColorFiled() {
        // Without diffs there is no field marked as colour, so nothing is filtered.
        if (details == null
                || details.getDiffs() == null
                || details.getDiffs().size() == 0) {
            return;
        }

        // Stops at the first diff typed "Color", "color" or any other letter case; later Color
        // diffs are ignored.
        for (DiffsBean diffsBean : details.getDiffs()) {
            if ("Color".equalsIgnoreCase(diffsBean.getType())) {
                //删除重复的多余数据
                filterProductFiled(diffsBean.getField());
                break;
            }
        }
    }

    /**
     * 字段过滤
     *
     * @param filedName 指定字段名
     */
    private void filterProductFiled(String filedName) {
        // Runs over all products of details, so details must be non-null here. Products whose
        // fieldMap is null or empty, or has no value for the field, are skipped. The cut value overwrites the original in place.
        for (ProductDetail detail : details.getProducts()) {
            HashMap<String, String> fieldMap = detail.getFieldMap();
            // A product with no fieldMap, an empty one, or no non-null value under this key is
            // left untouched; this also keeps filterText from ever receiving null.
            if (fieldMap == null || fieldMap.size() <= 0 || fieldMap.get(filedName) == null) {
                continue;
            }
            String filterText = filterText(fieldMap.get(filedName));
            // Running the filter again over values already cut changes nothing, because a value
            // without a comma comes back as it was. This matters because
            // updateProductDetailFiledMap refilters every product after each update.
            fieldMap.put(filedName, filterText);
        }
    }

    /**
     * 过滤展示的数据，无逗号时原样返回
     * <p/>
     * 如 09,09  (过滤后：09) QR120.12.24,QR120.12.24+D 过滤后：QR120.12.24);
     *
     * @param filterContent 需要过滤的数据
     */
    private String filterText(String filterContent) {
        // Example: "09,09" has its comma at 2, giving "09"; "QR120.12.24,QR120.12.24+D" has it at
        // 11, giving "QR120.12.24". A comma at 0 fails index > 0, so ",09" is returned whole, and
        // -1 (no comma) also returns the input.
        int index = filterContent.indexOf(",");
        return index > 0 ? filterContent.substring(0, index) : filterContent;
    }

    public String getAbc_type() {
        return abc_type;
    }

    public ArrayList<String> getCovers() {
        return covers;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDailySellingPrice() {
        return dailySellingPrice;
    }

    public ProductGroupDetailContent getDetails() {
        return details;
    }

    public int getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLevel() {
        return level;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public ArrayList<String> getMultipleStatus() {
        return multipleStatus;
    }

    public String getName() {
        return name;
    }

    public String getPromotionalPrice() {
        return promotionalPrice;
    }

    public String getSharedCover() {
        return sharedCover;
    }

    public String getSharedDescription() {
        return sharedDescription;
    }

    public String getSharedURL() {
        return sharedURL;
    }

    public String getStatus() {
        return status;
    }

    public String getVideo() {
        return video;
    }

    public String getView360() {
        return view360;
    }

    public String getViewcover() {
        return viewcover;
    }

    public void setAbc_type(String abc_type) {
        this.abc_type = abc_type;
    }

    public void setCovers(ArrayList<String> covers) {
        this.covers = covers;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDailySellingPrice(String dailySellingPrice) {
        this.dailySellingPrice = dailySellingPrice;
    }

    public void setDetails(ProductGroupDetailContent details) {
        this.details = details;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setMultipleStatus(ArrayList<String> multipleStatus) {
        this.multipleStatus = multipleStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPromotionalPrice(String promotionalPrice) {
        this.promotionalPrice = promotionalPrice;
    }

    public void setSharedCover(String sharedCover) {
        this.sharedCover = sharedCover;
    }

    public void setSharedDescription(String sharedDescription) {
        this.sharedDescription = sharedDescription;
    }

    public void setSharedURL(String sharedURL) {
        this.sharedURL = sharedURL;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setView360(String view360) {
        this.view360 = view360;
    }

    public void setViewcover(String viewcover) {
        this.viewcover = viewcover;
    }

    /** 创建产品的字段数据 */
    private HashMap<String, String> createFiledMap(JSONObject baseObject) {
        // Builds a new map on each call, so a product's earlier fields are replaced as a whole,
        // not merged.
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> iterable = baseObject.keys();
        while (iterable.hasNext()) {
            // Each key occurs once in a JSONObject, so the map gets one entry per top-level key,
            // product_code included.
            String filedKey = iterable.next();
            //通过该字段名获取参数内容
            map.put(filedKey, JsonUtil.optString(baseObject, filedKey));
        }
        return map;
    }

    /**
     * Attaches one product's raw field data, then reapplies the colour clean-up to all products.
     */
    public void updateProductDetailFiledMap(JSONObject baseObject) {
        // With no products there is nothing to match, and the colour filter is skipped as well.
        if (details == null
                || details.getProducts() == null
                || details.getProducts().size() == 0) {
            return;
        }

        // The object must carry a non-empty product_code; otherwise the update is dropped without
        // touching any product.
        String product_code = JsonUtil.optString(baseObject, "product_code");
        if (TextUtils.isEmpty(product_code)) {
            return;
        }

        for (ProductDetail detail : details.getProducts()) {
            // product_code is known to be non-empty here, so equals cannot throw; a product whose
            // own code is null simply does not match.
            if (product_code.equals(detail.getProduct_code())) {
                detail.setFieldMap(createFiledMap(baseObject));
                // Only the first product with this code receives the map; colour filtering below
                // still runs over every product, even when none matched.
                break;
            }
        }

        //颜色拼接字段处理
        filterColorFiled();

    }
}
