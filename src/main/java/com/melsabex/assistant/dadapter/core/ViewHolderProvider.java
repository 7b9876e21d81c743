/*
 * Exposes the BaseViewHolder held by a wrapper object.
 */
package com.melsabex.assistant.dadapter.core;

/**
 * <p>持有创建{@link BaseViewHolder}的方法</p>
 *
 */
public interface ViewHolderProvider {
    BaseViewHolder getViewHolder();

}
