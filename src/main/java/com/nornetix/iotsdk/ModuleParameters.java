/*
 * Parses a module's settings reply, a string of key=value pairs separated by '&', into public
 * static fields with one value each. DecodeModuleParameters looks up each key with findString.
 * When a key is missing it tries an alternate name, and it turns numeric codes into labels for the
 * WLAN mode, the power mode and the socket types. All results are shared static state, so each
 * call overwrites the previous one's values, except for the socketB fields noted below.
 */
package com.nornetix.iotsdk;

public class ModuleParameters {
	// 模块返回参数
	public static String wlan_mode = "wlan_mode=", wifi_mode = "wifi_mode=",
			power_mode = "power_mode=", ap_ssid = "ap_ssid=", ap_sec_mode = "ap_sec_mode=",ap_secu_en = "ap_secu_en=",
			ap_psk = "ap_psk=", ap_channel = "ap_channel=",
			ap_max_clts = "ap_max_clts=",ap_bdcast = "ap_bdcast=", ap_bdcast_en = "ap_bdcast_en=", sta_ssid = "sta_ssid=",
			sta_sec_mode = "sta_sec_mode=",sta_secu_en = "sta_secu_en=",sta_psk = "sta_psk=",
			ap_ip = "ap_ip=", ap_ipaddr = "ap_ipaddr=",ap_netmask = "ap_netmask=", sta_ip = "sta_ip=", sta_ipaddr = "sta_ipaddr=",
			sta_netmask = "sta_netmask=",sta_dhcp = "sta_dhcp=",sta_dhcp_en = "sta_dhcp_en=", sta_gateway = "sta_gateway=",
			sta_dns1 = "sta_dns1=",sta_dnssever1 = "sta_dnssever1=",sta_dns2 = "sta_dns2=",sta_dnssever2 = "sta_dnssever2=",
			uart_baudrate = "uart_baudrate=",
			uart_datalen = "uart_datalen=", uart_parity_en = "uart_parity_en=", uart_stoplen = "uart_stoplen=",
			uart_rtscts_en = "uart_rtscts_en=", uart_timeout = "uart_timeout=", 
			uart_recvlenout = "uart_recvlenout=", socket_multi_en = "socket_multi_en=",
			socketA_type = "socketA_type=", socketA_destip = "socketA_destip=", socketA_destport = "socketA_destport=", 
			socketA_localport = "socketA_localport=", socketA_tcp_timeout = "socketA_tcp_timeout=", 
			socketA_tcp_reconval = "socketA_tcp_reconval=", socketA_max_clts = "socketA_max_clts=",
			socketB_type = "socketB_type=",socketB_destip = "socketB_destip=", socketB_destport = "socketB_destport=", 
			socketB_localport = "socketB_localport=", socketB_tcp_timeout = "socketB_tcp_timeout=", 
			socketB_tcp_reconval = "socketB_tcp_reconval=", socketB_max_clts = "socketB_max_clts=",
			user_name = "user_name=", user_password = "user_password=",
			module_name = "module_name=" , module_group = "module_group=" , module_version = "";
	/**
	 * Parsed values; a field is the empty string when its key is missing or has no terminating
	 * '&'.
	 */
	public static String wlan_mode_value = "",
                            power_mode_value = "", ap_ssid_value = "", ap_sec_mode_value = "", ap_psk_value = "",
			ap_channel_value = "", ap_max_clts_value = "", ap_bdcast_value = "", sta_ssid_value = "",
			sta_sec_mode_value = "", sta_psk_value = "", ap_ip_value = "", sta_ip_value = "", ap_netmask_value = "",
			sta_netmask_value = "", sta_dhcp_value = "", sta_gateway_value = "", sta_dns1_value = "", sta_dns2_value = "",
			uart_baudrate_value = "", uart_datalen_value = "", uart_parity_en_value = "",
			uart_stoplen_value = "",uart_rtscts_en_value = "", uart_timeout_value = "", 
			uart_recvlenout_value = "", socket_multi_en_value = "",socketA_type_value = "", 
			socketA_destip_value = "", socketA_destport_value = "", socketA_localport_value = "", socketA_tcp_timeout_value = "", 
			socketA_tcp_reconval_value = "", socketA_max_clts_value = "", socketB_type_value = "",socketB_destip_value = "", 
			socketB_destport_value = "", socketB_localport_value = "", socketB_tcp_timeout_value = "", 
			socketB_tcp_reconval_value = "", socketB_max_clts_value = "", user_name_value = "", user_password_value = "",
			module_name_value = "", module_group_value = "";

	/**
	 * Example: "wlan_mode=1&ap_ssid=abc" sets wlan_mode_value to "AP" and ap_ssid_value to "abc",
	 * and leaves fields with missing keys empty.
	 */
	public static void DecodeModuleParameters(String data) {
		// The appended '&' lets findString find the end of the last value.
		data += "&";
		// pos stays 0, so every lookup searches from the start and takes the first occurrence.
		int pos = 0;		
		wlan_mode_value = findString(data, wlan_mode, pos);
		// A value found under the alternate key wifi_mode is kept as received and not mapped to
		// STA/AP.
		if (wlan_mode_value.equals(""))
			wlan_mode_value = findString(data, wifi_mode, pos);
		else {
			if (wlan_mode_value.equals("0"))
				wlan_mode_value = "STA";
			else if (wlan_mode_value.equals("1"))
				wlan_mode_value = "AP";
			else if (wlan_mode_value.equals("2"))
				wlan_mode_value = "AP+STA";
		}
		power_mode_value = findString(data, power_mode, pos);
		// Codes other than "0" and "1" are kept as received.
		if (power_mode_value.equals("0"))
			power_mode_value = "full";
		else if (power_mode_value.equals("1"))
			power_mode_value = "save";
		ap_ssid_value = findString(data, ap_ssid, pos);
		ap_bdcast_value = findString(data, ap_bdcast, pos);
		// Each key ends in '=', so ap_bdcast= does not match inside ap_bdcast_en=; the fallback
		// runs only when the short form is missing.
		if (ap_bdcast_value.equals(""))
			ap_bdcast_value = findString(data, ap_bdcast_en, pos);
		ap_max_clts_value = findString(data, ap_max_clts, pos);
		ap_channel_value = findString(data, ap_channel, pos);
		ap_sec_mode_value = findString(data, ap_sec_mode, pos);
		if (ap_sec_mode_value.equals(""))
			ap_sec_mode_value = findString(data, ap_secu_en, pos);
		ap_psk_value = findString(data, ap_psk, pos);
		ap_ip_value = findString(data, ap_ip, pos);
		if (ap_ip_value.equals(""))
			ap_ip_value = findString(data, ap_ipaddr, pos);
		ap_netmask_value = findString(data, ap_netmask, pos);
		sta_ssid_value = findString(data, sta_ssid, pos);
		sta_sec_mode_value = findString(data, sta_sec_mode, pos);
		if (sta_sec_mode_value.equals(""))
			sta_sec_mode_value = findString(data, sta_secu_en, pos);
		sta_psk_value = findString(data, sta_psk, pos);
		sta_dhcp_value = findString(data, sta_dhcp, pos);
		if (sta_dhcp_value.equals(""))
			sta_dhcp_value = findString(data, sta_dhcp_en, pos);
		sta_ip_value = findString(data, sta_ip, pos);
		if (sta_ip_value.equals(""))
			sta_ip_value = findString(data, sta_ipaddr, pos);
		sta_netmask_value = findString(data, sta_netmask, pos);
		sta_gateway_value = findString(data, sta_gateway, pos);
		sta_dns1_value = findString(data, sta_dns1, pos);
		if (sta_dns1_value.equals(""))
			sta_dns1_value = findString(data, sta_dnssever1, pos);
		sta_dns2_value = findString(data, sta_dns2, pos);
		if (sta_dns2_value.equals(""))
			sta_dns2_value = findString(data, sta_dnssever2, pos);
		uart_baudrate_value = findString(data, uart_baudrate, pos);
		uart_datalen_value = findString(data, uart_datalen, pos);
		uart_parity_en_value = findString(data, uart_parity_en, pos);
		uart_stoplen_value = findString(data, uart_stoplen, pos);
		uart_rtscts_en_value = findString(data, uart_rtscts_en, pos);
		uart_timeout_value = findString(data, uart_timeout, pos);
		uart_recvlenout_value = findString(data, uart_recvlenout, pos);
		socket_multi_en_value = findString(data, socket_multi_en, pos);
		socketA_type_value = findString(data, socketA_type, pos);
		// Maps socket type codes 0 to 3 to tcp, ltcp, udp and ludp; other values pass through
		// unchanged.
		if (socketA_type_value.equals("0"))
			socketA_type_value = "tcp";
		else if (socketA_type_value.equals("1"))
			socketA_type_value = "ltcp";
		else if (socketA_type_value.equals("2"))
			socketA_type_value = "udp";
		else if (socketA_type_value.equals("3"))
			socketA_type_value = "ludp";			
		socketA_max_clts_value = findString(data, socketA_max_clts, pos);
		socketA_destip_value = findString(data, socketA_destip, pos);
		socketA_destport_value = findString(data, socketA_destport, pos);
		socketA_localport_value = findString(data, socketA_localport, pos);
		socketA_tcp_timeout_value = findString(data, socketA_tcp_timeout, pos);
		socketA_tcp_reconval_value = findString(data, socketA_tcp_reconval, pos);
		// socketB is parsed only when multi-socket is "1"; otherwise its fields keep whatever a
		// previous call stored.
		if (socket_multi_en_value.equals("1")) {
			socketB_type_value = findString(data, socketB_type, pos);
			if (socketB_type_value.equals("0"))
				socketB_type_value = "tcp";
			else if (socketB_type_value.equals("1"))
				socketB_type_value = "ltcp";
			else if (socketB_type_value.equals("2"))
				socketB_type_value = "udp";
			else if (socketB_type_value.equals("3"))
				socketB_type_value = "ludp";	
			socketB_max_clts_value = findString(data, socketB_max_clts, pos);
			socketB_destip_value = findString(data, socketB_destip, pos);
			socketB_destport_value = findString(data, socketB_destport, pos);
			socketB_localport_value = findString(data, socketB_localport, pos);
			socketB_tcp_timeout_value = findString(data, socketB_tcp_timeout, pos);
			socketB_tcp_reconval_value = findString(data, socketB_tcp_reconval, pos);			
		}	
		user_name_value = findString(data, user_name, pos);
		user_password_value = findString(data, user_password, pos);
		module_name_value = findString(data, module_name, pos);
		module_group_value = findString(data, module_group, pos);
	}

	/**
	 * Returns the text between the first occurrence of key at or after pos and the next '&'. For
	 * "a=1&b=22&" with key "b=", start is 4, end is 8 and the result is "22". A missing key, a
	 * missing '&' and an empty value all give "".
	 */
	public static String findString(String data, String key, int pos) {
		String value = "";
		int start = data.indexOf(key, pos);
		if (start != -1) {
			int end = data.indexOf("&", start + key.length());
			if (end != -1) {
				value = data.substring(start + key.length(), end);
			}

		}
		return value;
	}
}
