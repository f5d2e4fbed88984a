package galsabex.sohutv4.bean;

/**
 * A channel category: type is its key in tvlist (type or cata2), isdelete 1 hides it.
 */
public class CataInfo {
	private int type;
	private String name;
	private int isdelete;
	private boolean selfDefine;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public boolean isSelfDefine() {
		return selfDefine;
	}

	public void setSelfDefine(boolean selfDefine) {
		this.selfDefine = selfDefine;
	}
}
