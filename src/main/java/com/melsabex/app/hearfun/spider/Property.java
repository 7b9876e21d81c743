/*
 * Holds one spider extraction rule. Gson fills the fields marked @Expose, and the sub-property
 * type constants classify how a property's value is split. subPropertyType, subPropertyArr and
 * subPropertyArrCount have no @Expose, so they are left out whenever Gson is set to require that
 * annotation.
 */
package com.melsabex.app.hearfun.spider;

import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.google.gson.annotations.Expose;

public class Property implements NotConfuseInterface{
    public static final String DIRECTION_FORWARD = "forward";

    public static final String DIRECTION_BACKWARD = "backward";

    //无效属性
    public static final int SUB_PROPERTY_TYPE_NULL = 0;

    //数组类型
    public static final int SUB_PROPERTY_TYPE_ARR_SET = 1;

    //简单数组类型
    public static final int SUB_PROPERTY_TYPE_ARR_SIMPLE = 2;

    //普通类型
    public static final int SUB_PROPERTY_TYPE_SET = 3;

    //属性名
    @Expose
    String name;

    //属性值左边界
    @Expose
    String limitStart;

    //属性值右边界
    @Expose
    String limitEnd;

    //属性值字符索引左边界
    @Expose
    String startTag;

    //属性值字符索引右边界
    @Expose
    String endTag;

    @Expose
    String format;

    //数组型属性解析方向
    //forward-从左向右，backward-从右向左
    @Expose
    String direction;

    //屬性內容類型
    int subPropertyType;

    //属性数组分项
    String[] subPropertyArr;

    //属性数组分项数目
    int subPropertyArrCount;

    /**
     * Gson uses a no-arg constructor when one exists, so fields missing from the JSON keep these
     * defaults. subPropertyType stays 0, which equals SUB_PROPERTY_TYPE_NULL.
     */
    public Property() {
        name = "";
        limitStart = "";
        limitEnd = "";
        startTag = "";
        endTag = "";
        format = "";
        direction = Property.DIRECTION_FORWARD;
    }
}
