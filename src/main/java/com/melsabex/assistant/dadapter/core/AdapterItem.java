/*
 * Carries the per-row data the adapters read: view type, id, clickability, section id, visibility,
 * selection, cell span, load state and section header. Items can also form a tree. Adding children
 * through addSubItem or setSubItem marks the parent as a group item and points each child back to
 * it through parentItem.
 */
package com.melsabex.assistant.dadapter.core;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>适配器item的数据类，包括的属性有 类型 id 是否可点击 分区id 是否处于加载中</p>
 *
 */
public class AdapterItem {
    public static final int VIEW_TYPE_HEADER=28768451;
    public static final int VIEW_TYPE_FOOTER=28768452;
    public static final int VIEW_TYPE_PLACEHOLDER=28768453;

    protected int viewType;

    /**
     * Defaults to -1; AdapterDelegate.getItemId returns this for in-range positions.
     */
    protected long viewId;

    /**
     * AdapterDelegate.isEnabled reports this flag for the item's position.
     */
    protected boolean isClickable;

    //是section的标志
    protected long viewSectionId;

    //该item是否可见
    protected boolean isVisible;

    //该item是否被选中
    protected boolean isSelected;

    // 如果这个Item项占有一个以上的单元格，可以通过该属性进行设置
    protected int itemOccupiedCellNumber=1;

    //是否处于加载中
    public final static int LOAD_TYPE_LOADING=1;

    //已经加载完成
    public final static int LOAD_TYPE_LOADED=2;

    //加载失败
    public final static int LOAD_TYPE_LOAD_FAIL=3;

    /**
     * New items start in the loading state; the three LOAD_TYPE constants are the intended values.
     */
    protected int loadType=LOAD_TYPE_LOADING;

    protected String loadText;

    protected SectionHeader header;

    //整体上用一个树来实现
    protected List<AdapterItem> subItem;

    //是否是管理型的
    protected boolean isGroupItem;

    //父节点
    protected AdapterItem parentItem;

    /**
     * Defaults are view type 0, id -1, clickable, section id -1 (so isSection is false), visible
     * and not selected.
     */
    public AdapterItem() {
        this.viewType=0;
        this.viewId=-1;
        this.isClickable=true;
        this.viewSectionId=-1;
        this.isVisible=true;
        this.isSelected=false;
    }

    /**
     * Same defaults as the no-argument constructor, except for the given view type.
     */
    public AdapterItem(int viewType) {
        this.viewType=viewType;
        this.viewId=-1;
        this.isClickable=true;
        this.viewSectionId=-1;
        this.isVisible=true;
        this.isSelected=false;
    }

    /**
     * 添加子item，一般被组合型的Item调用
     * @param child
     */
    public void addSubItem(AdapterItem child){
        // The list is created even when child is null. In that case getSubItem returns an empty
        // list while hasSubItem stays false and the group flag is not set.
        if(null==this.subItem){
            this.subItem=new ArrayList<>();
        }
        if(null!=child){
            // Duplicates are not checked; adding the same child twice stores it twice.
            this.isGroupItem=true;
            child.setParentItem(this);
            this.subItem.add(child);
        }
    }

    public SectionHeader getHeader() {
        return header;
    }

    public int getItemOccupiedCellNumber() {
        return itemOccupiedCellNumber;
    }

    public String getLoadText() {
        return loadText;
    }

    public int getLoadType() {
        return loadType;
    }

    public AdapterItem getParentItem() {
        return parentItem;
    }

    public List<AdapterItem> getSubItem() {
        return subItem;
    }

    public long getViewId() {
        return viewId;
    }

    public long getViewSectionId() {
        return viewSectionId;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean hasSubItem(){
        // True only when at least one child is present.
        return null!=this.subItem&&this.subItem.size()>=1;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public boolean isGroupItem() {
        return isGroupItem;
    }

    /**
     * 分区id不小于0时，该Item属于某个分区
     */
    public boolean isSection() {
        // A section id of 0 or more means the item belongs to a section; the default of -1 does
        // not.
        return viewSectionId >= 0;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * 判断该Item，是否可见
     * @return
     */
    public boolean isVisible() {
        return isVisible;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public void setGroupItem(boolean groupItem) {
        isGroupItem = groupItem;
    }

    /**
     * Returns this so the call can be chained when building an item.
     */
    public AdapterItem setHeader(SectionHeader header) {
        this.header = header;
        return this;
    }

    /**
     * Defaults to 1 cell.
     */
    public void setItemOccupiedCellNumber(int itemOccupiedCellNumber) {
        this.itemOccupiedCellNumber = itemOccupiedCellNumber;
    }

    public void setLoadText(String loadText) {
        this.loadText = loadText;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void setParentItem(AdapterItem parentItem) {
        this.parentItem = parentItem;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    /**
     * 一般设置这个属性，代表自己是一个组合型的Item,
     * 如果传过来的list为null或者size为0，自己仍是一个普通的Item，而不是管理型的
     * @param subItem 子Item
     */
    public void setSubItem(List<AdapterItem> subItem) {
        // A null or empty list leaves the current children and the group flag untouched; it does
        // not clear them.
        if(null!=subItem&&subItem.size()>0) {
            // The given list is stored by reference, so later changes to it change this item's
            // children.
            this.subItem= subItem;
            this.isGroupItem=true;
            for (AdapterItem item:subItem) {
                item.setParentItem(this);
            }
        }
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public void setViewSectionId(long viewSectionId) {
        this.viewSectionId = viewSectionId;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

}
