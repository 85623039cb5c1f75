/*
 * Parses posts from a JSON array in array order, copies into a new list holding the same post
 * objects, and finds a post by its identity.
 */
package io.aida.plato.model;

import io.aida.plato.components.list.BaseList;
import io.aida.plato.util.Json;

import org.json.JSONArray;

public class PostList extends BaseList<Post> {

    public PostList(){}

    @Override
    public BaseList<Post> copy() {
        PostList c = new PostList();
        c.addAll(this);
        return c;
    }

    public PostList(JSONArray array){
        for (int i = 0, len = array.length(); i < len; i++){
            add(new Post(Json.getObject(array, i)));
        }
    }

    public Post findByIdentity(String identity){
        for(Post post: this){
            // A linear scan that returns the first post whose identity equals the argument, or
            // null. A post with a null identity throws here.
            if (post.getIdentity().equals(identity)){
                return post;
            }
        }
        return null;
    }

}
