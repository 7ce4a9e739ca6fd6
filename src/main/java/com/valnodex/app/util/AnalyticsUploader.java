package com.valnodex.app.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;

public class AnalyticsUploader implements Net.HttpResponseListener {

	public AnalyticsUploader() {};
	
	
	public void upload() {
		// When no log file exists this is null, and the request is still sent.
		String compressedLog = Analytics.getCompressedLog();
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("log", compressedLog);
		Net.HttpRequest r = NetUtils.createRequest(map, 1, Api.UPLOAD_LOG);
		Gdx.net.sendHttpRequest(r, this);
	}
	
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// Only a 200 response removes the file. Other statuses, failures and cancellations keep it
		// for a later upload.
		if (httpResponse.getStatus().getStatusCode() == 200) {
			// the uploaded log is no longer needed
			Config.FH_LOG.delete();
		}
	}

	@Override
	public void failed(Throwable t) {}

	@Override
	public void cancelled() {}

}
