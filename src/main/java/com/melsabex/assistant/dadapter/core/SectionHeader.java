/*
 * Identifies a section by id and name. Two headers are equal when their ids match and this
 * header's name is non-null and equal to the other's. hashCode combines the same two fields.
 */
package com.melsabex.assistant.dadapter.core;

/**
 * <p>分区的分区头</p>
 *
 */
public class SectionHeader {
    private int sectionId;
    private String name;

    @Override
    public boolean equals(Object o) {
        // Itself, null or a non-SectionHeader argument falls back to identity comparison.
        if(o==this || o==null || !( o instanceof SectionHeader)){
            return super.equals( o );
        }
        boolean nameEquals=this.sectionId==((SectionHeader) o).sectionId&&
                null!=this.name && this.name.equals( ((SectionHeader) o).name );
        return nameEquals;
    }

    @Override
    public int hashCode() {
        // For example, id 2 with a null name hashes to 0 + 2 = 2.
        return (name==null? 0: name.hashCode())+sectionId;
    }
}
