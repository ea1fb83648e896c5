/*
 * Hands out notification ids 1 to 10 from one shared instance, where a value of true marks an id
 * as free. getId takes the first free id and marks it used. Once all ten are used, the next call
 * frees them all and returns 1, so the eleventh call gives 1.
 */
package jp.torrevia.neptune.push;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationIdManager {	//通知IDを管理するクラス
	private static NotificationIdManager instance = getInstance();
	// 通知IDを格納
	private Map<Integer, Boolean> idList = new HashMap<Integer, Boolean>();

	private NotificationIdManager() {
		for (int i = 1; i <= 10; i++) { //通知アイコンは10個まで
			idList.put(i, true);
		}
	}

	public synchronized static NotificationIdManager getInstance() {
		if (instance == null) {
			instance = new NotificationIdManager();
		}
		return instance;
	}

	public int getId() {
		int intId = -1;

		Iterator<Map.Entry<Integer, Boolean>> iterator = idList.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer,Boolean> pairs = iterator.next();
			if(pairs.getValue()){	//未使用のidを返す
				intId = pairs.getKey();
				idList.put(intId, false);
				break;
			}
		}

		if (intId == -1) {	//全て使用済みの場合は1にリセット
			for (int i = 1; i <= 10; i++) {
				idList.put(i, true);
			}
			intId = 1;
			idList.put(intId, false);
		}

		return intId;
	}
}
