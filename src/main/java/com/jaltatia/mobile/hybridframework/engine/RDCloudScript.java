package com.jaltatia.mobile.hybridframework.engine;

/**
 * The script every page gets. RDCloudApplication appends rd.require to it once the plugins are
 * known.
 */
public class RDCloudScript {
	public static String RDScript = "var rd=window.rd||{};"
			+ "function ja2sa(a){var r=[];for(var i=0;a&&i<a.length;i++){r.push(a[i]==null?null:String(a[i]));}return r;}"
			+ "function exec(url,args,hasReturn,convert){var r=window." + RDCloudView.BRIDGE_NAME
			+ ".exec(url,JSON.stringify(ja2sa(args)));if(!hasReturn){return;}"
			+ "if(convert&&r){try{return eval('('+r+')');}catch(e){}}return r;}"
			+ "window.DatabaseManager_={cursorCall:function(d,m,c,a){return exec("
			+ "'RDCloud://com.jaltatia.mobile.hybridframework.framework.Manager.database.dataBase/cursorCall/',"
			+ "[d,m,c].concat(a),true,false);}};";
}
