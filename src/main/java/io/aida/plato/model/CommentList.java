/*
 * Holds comments in their natural order, newest first, whether the list is built from another
 * collection or from a JSON array. copy goes through the collection constructor, so the copy is
 * sorted again.
 */
package io.aida.plato.model;

import io.aida.plato.components.list.BaseList;
import io.aida.plato.util.Json;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;

public class CommentList extends BaseList<Comment> {

    public CommentList(){}

    @Override
    public BaseList<Comment> copy() {
        return new CommentList(this);
    }

    public CommentList(Collection<? extends Comment> collection){
        super(collection);
        Collections.sort(this);
    }

    public CommentList(JSONArray array){
        for (int i = 0, len = array.length(); i < len; i++){
            add(new Comment(Json.getObject(array, i)));
        }
        Collections.sort(this);
    }
}
