package mo.in.an.model;

/**
 * A signed-in user as saved under users/<uid> in the cloud database.
 */
public class User {

    public String username;

    public String email;

    // Needed to read the user back from the cloud data.
    public User() {
    }

    public User(String username, String email) {
        this.username = username;
        this.email = email;
    }
}
