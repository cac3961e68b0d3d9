/*
 * Adapts a list-based query result to a single-model listener for doQueryProgress. A non-empty
 * list yields its first element; otherwise a placeholder ModelUpdateInfo carries the queried id
 * and version, so the listener receives a non-null model either way.
 */
package com.vivo.modelsdk;

import com.vivo.modelsdk.common.interfaces.OnQueryListener;
import com.vivo.modelsdk.common.interfaces.OnSingleModelQueryListener;
import com.vivo.modelsdk.common.upgraderequest.model.ModelQueryInfo;
import com.vivo.modelsdk.common.upgraderequest.model.QueryResultCode;
import com.vivo.modelsdk.upmode.ModelUpdateInfo;

import java.util.List;

final class SingleModelQueryCallback implements OnQueryListener {

	final ModelUpgradeHelper helper;
	final OnSingleModelQueryListener listener;
	final ModelQueryInfo queryInfo;

	SingleModelQueryCallback(ModelUpgradeHelper helper, OnSingleModelQueryListener listener,
			ModelQueryInfo queryInfo) {
		super();
		this.helper = helper;
		this.listener = listener;
		this.queryInfo = queryInfo;
	}

	@Override
	public final void onQueryResult(QueryResultCode code, List<ModelUpdateInfo> models) {
		// Elements after the first are ignored, and a null or empty list falls through to the
		// placeholder with the same result code.
		if (models != null && models.size() > 0) {
			this.listener.onQueryResult(code, models.get(0));
		} else {
			ModelUpdateInfo info = new ModelUpdateInfo();
			info.functionKey = this.queryInfo.getModelId();
			info.originVersion = this.queryInfo.getModelVersionCode();
			this.listener.onQueryResult(code, info);
		}
	}
}
