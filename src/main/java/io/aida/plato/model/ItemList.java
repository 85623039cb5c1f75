/*
 * Keeps named items in a list built empty, from a collection, or from a JSON array in array order.
 * copy passes this list to the collection constructor, and no constructor sorts.
 */
package io.aida.plato.model;

import io.aida.plato.components.list.BaseList;
import io.aida.plato.util.Json;

import java.util.Collection;

import org.json.JSONArray;

public class ItemList extends BaseList<NamedItem> {

    public ItemList(){}

    @Override
    public BaseList<NamedItem> copy() {
        return new ItemList(this);
    }

    public ItemList(Collection<? extends NamedItem> collection){
        super(collection);
    }

    public ItemList(JSONArray array){
        for (int i = 0, len = array.length(); i < len; i++){
            add(new NamedItem(Json.getObject(array, i)));
        }
    }
}
