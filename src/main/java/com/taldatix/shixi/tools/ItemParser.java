/*
 * Turns a JSON response object into a list of BaseItem entries.
 */
package com.taldatix.shixi.tools;

import com.taldatix.shixi.Item.BaseItem;

import java.util.List;

import org.json.JSONObject;

/**
 * 列表项解析器接口
 */
public interface ItemParser {
    List<BaseItem> parse(JSONObject jsonObject);
}
