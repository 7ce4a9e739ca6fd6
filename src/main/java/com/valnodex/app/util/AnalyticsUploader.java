package com.valnodex.app.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;

import java.util.Arrays;

public class AnalyticsUploader implements Net.HttpResponseListener {

	// The log's length when this upload read it; rows appended later are kept for the next upload.
	private long uploadedLength;

	public AnalyticsUploader() {}
	
	
	public void upload() {
		// When no log file exists this is null, and the request is still sent.
		uploadedLength = Config.FH_LOG.length();
		String compressedLog = Analytics.getCompressedLog();
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("log", compressedLog);
		Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_SAVE, Api.UPLOAD_LOG);
		Gdx.net.sendHttpRequest(r, this);
	}
	
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// Only a 200 response removes the uploaded rows. Other statuses, failures and cancellations
		// keep them for a later upload.
		if (httpResponse.getStatus().getStatusCode() == 200) {
			// the uploaded rows are no longer needed; rows appended since the upload read the file stay
			byte[] log = Config.FH_LOG.exists() ? Config.FH_LOG.readBytes() : new byte[0];
			if (log.length > uploadedLength) Config.FH_LOG.writeBytes(Arrays.copyOfRange(log, (int) uploadedLength, log.length), false);
			else Config.FH_LOG.delete();
		}
	}

	@Override
	public void failed(Throwable t) {}

	@Override
	public void cancelled() {}

}
