// Stand-in for the Baidu location/map SDK (a device and a renderer, not rebuilt): a search answer and its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * Only NO_ERROR exists in this stub; the Baidu SDK's enum lists many error codes.
	 */
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
