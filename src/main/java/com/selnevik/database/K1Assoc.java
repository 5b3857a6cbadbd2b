/*
 * Pairs a trigger sensor with a responder sensor under one association id, and turns that pair
 * into a readable English rule. setViewStatus reads both sensors, so setTrigger and setResponder
 * must run before it. getViewStatus returns null until setViewStatus has run.
 */
package com.selnevik.database;

public class K1Assoc {

	private String mAid;
	private String viewStatus;
	private K1Sensor mTriggerSensor;
	private K1Sensor mResponderSensor;

//  0 小于,
//  1 小于等于,
//  2 大于等于,
//  3 大于,
//  4 等于,
//  5 不等于,

	enum ASSOC_CON_e{
		/**
		 * The constant order here follows the numbered list above, but setViewStatus compares the
		 * condition as strings "0" to "5" and does not use this enum.
		 */
		ASSOC_CON_LT ,
		ASSOC_CON_LE,
		ASSOC_CON_GE,
		ASSOC_CON_GT ,
		ASSOC_CON_EQ ,
		ASSOC_CON_NE,
	}

	public K1Assoc(){
	}

	public void setAid(String value) {
		this.mAid = value;
	}

	public String getAid() {
		return this.mAid;
	}


	public void setTrigger(K1Sensor sensor) {
		this.mTriggerSensor = sensor;
	}
	public K1Sensor getTrigger() {
		return this.mTriggerSensor;
	}

	public void setResponder(K1Sensor sensor) {
		this.mResponderSensor = sensor;
	}
	public K1Sensor getResponder() {
		return this.mResponderSensor;
	}

 
	/**
	 * The trigger text stays empty for a type outside both lists, and for condition "5" or any
	 * other code. For example, a type "TP" sensor named Hall with condition "3", value "30" and
	 * unit "C" gives "exceeds 30 C".
	 */
	public void setViewStatus() {
		String TriggerStatus = "";
		String ResponderStatus;

		// 探测器
		String type = mTriggerSensor.getFuncType();
		if (type.equals("SD") || type.equals("SI")
				|| type.equals("SM") || type.equals("SC")
				|| type.equals("SF") ) {
			if (mTriggerSensor.getAssocValue().equals("false")) {
				TriggerStatus = "normal";
			} else {
				TriggerStatus = "abnormal";
			}
		} else if (type.equals("LM")
				|| type.equals("TP")
				|| type.equals("HU")
				|| type.equals("PW")
				|| type.equals("PE")) {
			if (mTriggerSensor.getAssocCondition().equals("0")) {
				TriggerStatus = "less than " + mTriggerSensor.getValue() + " " + mTriggerSensor.getAssocUnit();
			} else if ( mTriggerSensor.getAssocCondition().equals("1")  ) {
				TriggerStatus = "less than or equal to " + mTriggerSensor.getValue() + " " + mTriggerSensor.getAssocUnit();
			} else if (mTriggerSensor.getAssocCondition().equals("2") ) {
				TriggerStatus = "greater than or equal to " + mTriggerSensor.getValue() + " " + mTriggerSensor.getAssocUnit();
			} else if ( mTriggerSensor.getAssocCondition().equals("3")  ) {
				TriggerStatus = "exceeds " + mTriggerSensor.getValue() + " " + mTriggerSensor.getAssocUnit();
			} else if ( mTriggerSensor.getAssocCondition().equals("4")  ) {
				TriggerStatus = "equal to " + mTriggerSensor.getValue() + " " + mTriggerSensor.getAssocUnit();
			} else if ( mTriggerSensor.getAssocCondition().equals("5")  ) {
			}
		}

		// 插座
		if (mResponderSensor.getAssocValue().equals("0")) {
			ResponderStatus = "switch off";
		} else {
			ResponderStatus = "switch on";
		}

		// Any responder value other than "0" reads as switch on. With the example above the result
		// is "If the Hall exceeds 30 C, the smart plug will switch on".
		viewStatus = "If the "+ mTriggerSensor.getName() + " " + TriggerStatus + ", the smart plug will " + ResponderStatus;
	}

	public String getViewStatus() {
		return viewStatus;
	}

}
