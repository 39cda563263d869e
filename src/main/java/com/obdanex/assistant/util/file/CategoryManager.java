/*
 * Walks the cached category list kept in the core DB under "CORE_CATEGORIES_RESULT". A cursor
 * index starts at zero; getNeedDownloadCategoryID reads the id at the cursor and hasNext moves it
 * forward. Every accessor recounts the items before use, so the count tracks the cached result.
 */
package com.obdanex.assistant.util.file;

import com.cysanix.lib_v1.app.AppCoreInfo;
import com.cysanix.lib_v1.data.DataItemDetail;
import com.cysanix.lib_v1.data.DataItemResult;

public class CategoryManager {
	
	private DataItemResult categoryResult;
	
	private int totalCount ;
	private int curIndex ;
	
	public CategoryManager(){
		// The result is loaded once here; later changes in the DB are not reloaded.
		this.categoryResult = AppCoreInfo.getCoreDB().getItemsCache("CORE_CATEGORIES_RESULT", "categorise");
		this.totalCount = this.initDataTotalCount();
		this.curIndex = 0;
	}
	
	/**
	 * Gives 0 when the result is missing, has an error or is not valid list data.
	 */
	private int initDataTotalCount(){
		if(!this.isAvailableData()){
			return 0;
		}
		return this.categoryResult.getDataCount();
	}
	
	/**
	 * Only the counters are reset; the loaded result is kept, and the next accessor recounts the
	 * items.
	 */
	public void clear(){
		this.curIndex = 0;
		this.totalCount = 0 ;
	}
	
	public boolean isAvailableData(){
		return categoryResult != null && !categoryResult.hasError &&( categoryResult.isValidListData());
	}
	
	public String getNeedDownloadCategoryID(){
		this.totalCount = this.initDataTotalCount();
		
		// Past the end, for example with index 3 and 3 items, it returns "".
		if( this.curIndex > this.totalCount-1 ){
			return "";
		}
		// An empty id is returned as "00".
		return getItem(this.curIndex).getString("id").length() > 0 ? getItem(this.curIndex).getString("id") : "00";
	}
	
	/**
	 * Moves the cursor forward before testing, so call getNeedDownloadCategoryID first for index
	 * 0, then hasNext to go on.
	 */
	public boolean hasNext(){
		if( this.isAvailableData() ){
			this.curIndex ++ ;
			this.totalCount = this.initDataTotalCount();
			return this.curIndex <= this.totalCount-1;
		}
		
		return false;
	}
	
	
	public String getCategoryTitle(String categoryID){
		if( this.isAvailableData()){
			// An empty id means the first category.
			if(categoryID.length() <1){
				categoryID = this.categoryResult.getItem( 0).getString("id");
			}
			this.totalCount = this.initDataTotalCount();
			for(int i=0;i<this.totalCount;i++){
				DataItemDetail dataItemDetail = this.categoryResult.getItem(i);
				if(categoryID.equals(dataItemDetail.getString("id"))){
					return dataItemDetail.getString("title");
				}
			}
			return "";
		}else{
			return "";
		}
	}
	
	public DataItemDetail getItem( int index){
		
		this.totalCount = this.initDataTotalCount();
		
		if(    this.isAvailableData() && index < this.totalCount ){
			return this.categoryResult.getItem( index);
		}else{
			return null;
		}
	}
	public DataItemDetail getItem(String categoryID){
		
		if(    categoryID == null ){
			return null;
		}
		
		if( !this.isAvailableData()  && categoryID.length() <1  ){
			return null;
		}
		
		// When the data is not available the count is 0, the loop does not run, and null is
		// returned.
		this.totalCount = this.initDataTotalCount();
		
		for(int i=0;i<this.totalCount;i++){
			DataItemDetail dataItemDetail = this.categoryResult.getItem(i);
			if(categoryID.equals(dataItemDetail.getString("id"))){
				return dataItemDetail ;
			}
		}
		return null;
	}

}
