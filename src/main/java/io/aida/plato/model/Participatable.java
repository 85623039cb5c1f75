/*
 * Something with an id, a name, a count and users, searchable by user id.
 */
package io.aida.plato.model;

public interface Participatable {
	public String getId();
	public String getName();
	public int getCount();
	public UserList getUsers();
	public User findUserById(String userId);
}
