/*
 * Answer frame whose data holds accounts_list, a list of account strings.
 */
package com.rallator.sdk.bean;

import java.util.List;

public class DevAccountsBean extends BaseBean {
	public DevAccountsData data;

	public static class DevAccountsData {
		public List<String> accounts_list;
	}
}
