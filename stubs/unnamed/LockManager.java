/*
 * Stand-in for the lock manager that MainMenuActivity.refresh() updates; nothing in the app
 * creates one or runs refresh(), so it does nothing.
 */
package unnamed;

public class LockManager {

	public void update() {
	}
}
