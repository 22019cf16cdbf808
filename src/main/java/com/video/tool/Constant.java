/*
 * Holds app-wide constants and mutable static state in the nested ConValue class: broadcast action
 * strings, flags, a money total and lists of thread statuses and download files. Every field is
 * static, so all code in the process reads and writes one shared copy.
 */
package com.video.tool;

import com.video.model.DownloadFile;
import com.video.model.ThreadStaus;

import java.util.ArrayList;
import java.util.List;

public class Constant {
	public static final class ConValue {
		
		/**
		 * These action strings are the Intent actions that SpendMoneyBroadcast registers and
		 * dispatches on, so changing a value changes what that receiver hears.
		 */
		public static final String ACTION_GET_TOTAL_MONEY = "get_total_money";
		
		public static final String ACTION_SET_TOTAL_MONEY = "set_total_money";
		
		public static final String ACTION_SPEND_MONEY = "spend_money";
		
		public static final String ACTION_GIVE_MONEY = "give_money";
		
		/**
		 * 下载相关
		 */
	     public static final String ACTION_DOWNLOAD_PROGRESS = "my_download_progress";
	     public static final String ACTION_DOWNLOAD_LIST_CHANGE = "my_download_list_change";
	     public static final String ACTION_DOWNLOAD_START = "my_download_start";
	     public static final String ACTION_DOWNLOAD_SUCCESS = "my_download_success";
	     public static final String ACTION_DOWNLOAD_FAIL = "my_download_fail";
		public static int totalMoney;
		public static boolean delete = false;
		/**
		 * Starts at 200 and is separate from the private spendMoney of 40 in SpendMoneyBroadcast.
		 */
		public static int spendMoney = 200;
		public static boolean isFormat;
		public static boolean isClearAd;
		public static boolean isRegister = false;
		public static boolean isRun = false;
		public static boolean isFirstRun = false;
		/**
		 * Created once when the class loads, so the lists are non-null unless a caller reassigns
		 * the field.
		 */
		public static List<ThreadStaus> currentList = new ArrayList<ThreadStaus>();
		public static List<DownloadFile> currentDownloadFiles = new ArrayList<DownloadFile>();
		public static ThreadStaus currentThreadStaus = new ThreadStaus();
	}
}
