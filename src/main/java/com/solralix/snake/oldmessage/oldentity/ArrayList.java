package com.solralix.snake.oldmessage.oldentity;

/**
 * A list that also carries the server-side total of the collection it is a page of, so the chat
 * knows whether older letters remain to be fetched.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {
	private static final long serialVersionUID = -5032764419187113140L;
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Returns a new list with the elements in reverse order and the same total; the argument is
	 * left as it is. A null list gives an empty one.
	 */
	public static <T> ArrayList<T> reverse(ArrayList<T> list) {
		ArrayList<T> reversed = new ArrayList<T>();
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				reversed.add(list.get(i));
			}
			reversed.setTotal(list.getTotal());
		}
		return reversed;
	}
}
