/*
 * SKU record with private fields and plain accessors. properties_name_json is kept as JSON text:
 * both setters serialise through DDJsonUtils.toJson, and the getter parses the text back into a
 * DDPropertiesInfo list on each call. price and quantity are held as strings, while the ids and
 * the held quantity are ints.
 */
package com.alsavo.app.ebusiness.bean;

import com.alsavo.base.utils.DDJsonUtils;
import com.alsavo.commons.v2.bean.DDBaseBean;

import java.util.Collections;
import java.util.List;

public class DDSkuInfo extends DDBaseBean {

	private int sku_id;
	private String created;
	private String price;
	private int num_iid;
	private String modified;
	private String properties_name;
	private String properties_name_json;
	private String sku_unique_code;
	private String outer_id;
	private int with_hold_quantity;
	/**
	 * Held as text, unlike the int with_hold_quantity, so callers must parse it before doing
	 * arithmetic.
	 */
	private String quantity;
	public int getSku_id() {
		return sku_id;
	}
	public void setSku_id(int sku_id) {
		this.sku_id = sku_id;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getNum_iid() {
		return num_iid;
	}
	public void setNum_iid(int num_iid) {
		this.num_iid = num_iid;
	}
	public String getModified() {
		return modified;
	}
	public void setModified(String modified) {
		this.modified = modified;
	}
	public List<DDPropertiesInfo> getProperties_name_json() {
		// Parses the stored text on every call. Changes made to the returned list are not written
		// back unless the list is passed to a setter.
		return DDJsonUtils.parseList(properties_name_json, DDPropertiesInfo.class);
	}
	/**
	 * Both setters store JSON text; a single object is stored as a one-element list, which the
	 * list getter parses.
	 */
	public void setProperties_name_json(DDPropertiesInfo properties_name_json) {
		this.properties_name_json = DDJsonUtils.toJson(Collections.singletonList(properties_name_json));
	}

	public void setProperties_name_json(List<DDPropertiesInfo> properties_name_json) {
		// Replaces the stored text completely; an earlier value is not merged.
		this.properties_name_json = DDJsonUtils.toJson(properties_name_json);
	}
	public String getSku_unique_code() {
		return sku_unique_code;
	}
	public void setSku_unique_code(String sku_unique_code) {
		this.sku_unique_code = sku_unique_code;
	}
	public String getOuter_id() {
		return outer_id;
	}
	public void setOuter_id(String outer_id) {
		this.outer_id = outer_id;
	}
	public int getWith_hold_quantity() {
		return with_hold_quantity;
	}
	public void setWith_hold_quantity(int with_hold_quantity) {
		this.with_hold_quantity = with_hold_quantity;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	
	
	
}
