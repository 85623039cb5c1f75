package io.aida.plato.model;

import io.aida.plato.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;

public class BeaconList extends ArrayList<Beacon>{

    public BeaconList(){}

    /**
     * Builds one Beacon per array element, in array order.
     */
    public BeaconList(JSONArray array){
        for (int i = 0, len = array.length(); i < len; i++){
            add(new Beacon(Json.getObject(array, i)));
        }
    }
}
