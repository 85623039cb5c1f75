package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

public class BeaconList extends ArrayList<Beacon2>{

    public BeaconList(){}

    /**
     * Builds one Beacon2 per array element, in array order.
     */
    public BeaconList(JSONArray array){
        for (int i = 0, len = array.length(); i < len; i++){
            add(new Beacon2(Json.getObject(array, i)));
        }
    }
}
