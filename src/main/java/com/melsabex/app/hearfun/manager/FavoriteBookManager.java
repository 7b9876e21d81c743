/*
 * Keeps the favourite books in a memory list mirrored into a local table through the storeup
 * statements. The single instance loads every row on first getInstance. addBook and removeBook
 * change the list and the table together. A row's id is md5Base36 of the book's detail URL, so the
 * same URL always maps to the same row.
 */
package com.melsabex.app.hearfun.manager;

import com.melsabex.app.hearfun.domain.books.Book;
import com.melsabex.app.hearfun.domain.service.ServiceHolder;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.helper.GsonHolder;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.assistant.net.StringUtils2;
import com.melsabex.assistant.sqlmap.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ixrotor.util.Md5Utils;

/**
 * 收藏的书籍管理器，管理收藏的书籍列表<br/>
 */
public class FavoriteBookManager {
    private static FavoriteBookManager instance;

    private List<Book> books;

    private FavoriteBookManager() {
        books = new ArrayList<Book>();
        loadBooksFromDb();
    }

    /**
     * 获取一个实例
     */
    public static FavoriteBookManager getInstance() {
        if (null == instance) {
            instance = new FavoriteBookManager();
        }
        return instance;
    }

    /**
     * Stores the book as JSON under its URL-derived id; returns false on a null book or a
     * ServiceException, which is printed only in debug mode.
     */
    private boolean insertBookToDb(Book book) {
        boolean ret = false;
        boolean saveToLocal = (book != null);
        if (saveToLocal) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", Md5Utils.md5Base36(book.getDetailUrl()));
            params.put("data", GsonHolder.getInstance().getGson().toJson(book));
            try {
                ServiceHolder.getService().insert("storeup.insert", params);
                ret = true;
            } catch (ServiceException e) {
                if (Logger.debug) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    private boolean deleteBookFromDb(Book book) {
        boolean ret = false;
        boolean deleteFromLocal = (book != null);
        if (deleteFromLocal) {
            String id = Md5Utils.md5Base36(book.getDetailUrl());
            try {
                ServiceHolder.getService().delete("storeup.deleteById", id);
                ret = true;
            } catch (ServiceException e) {
                if (Logger.debug) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private void loadBooksFromDb() {
        try {
            books.clear();
            List maps = ServiceHolder.getService().queryForList("storeup.getAll");
            if (maps != null) {
                Book book = null;
                for (Map<String, Object> map : (List<Map<String, Object>>) maps) {
                    if (map != null) {
                        book = GsonHolder.getInstance().fromJsonClass((String) map.get(PlayEntity.DATA), Book.class);
                        if (book != null) {
                            // Inserting at index 0 leaves the list in reverse of the query's row
                            // order.
                            books.add(0, book);
                        }
                    }
                }
            }
        } catch (ServiceException e) {
            if (Logger.debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加一本收藏书籍
     */
    public void addBook(Book book) {
        if (book != null) {
            // contains uses Book's equals; a book already present is neither added nor written
            // again.
            if (!books.contains(book)) {
                books.add(book);
                insertBookToDb(book);
            }
        }
    }

    /**
     * 添加某个收藏书籍的id
     */
    public void addBookByUrl(String detailUrl, String title) {
        // Builds a Book holding only the URL and title.
        Book book = new Book();
        book.setDetailUrl(detailUrl);
        book.setName(title);
        addBook(book);
    }

    /**
     * 移除一本收藏书籍
     */
    public void removeBook(String detailUrl) {
        // Removes only the first book with that URL, deleting its row before dropping it from the
        // list; a blank URL does nothing.
        if (!StringUtils2.isBlank(detailUrl)) {
            Iterator<Book> iterator = books.iterator();
            Book book = null;
            while (iterator.hasNext()) {
                book = iterator.next();
                if (detailUrl.equals(book.getDetailUrl())) {
                    deleteBookFromDb(book);
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * 获取所有的书籍
     */
    public List<Book> getBooks() {
        // Returns the internal list itself, so changes made by callers reach the manager.
        return books;
    }

    /**
     * 判断是否包含一个收藏书籍
     *
     * @param detailUrl
     *            书籍的详情uri
     */
    public boolean containsBook(String detailUrl) {
        // A null URL returns false.
        if (null != detailUrl) {
            for (Book book : books) {
                if (detailUrl.equals(book.getDetailUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 重新加载
     */
    public void reload() {
        loadBooksFromDb();
    }

}
