// Stand-in for the content engine's API: a profile, an article of a profile type that stands for a person.
package neo.xredsys.api.profile;

import java.util.Date;

import neo.xredsys.api.Article;
import neo.xredsys.api.Person;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

/** A live view: the article record holds the profile person's id and whether the profile is banned. */
public class Profile {
    private final int mArticleId;

    public Profile(int pArticleId) {
        mArticleId = pArticleId;
    }

    private Rec rec() {
        return Store.get().require(Store.ARTICLE, mArticleId);
    }

    public Article getArticle() {
        return (Article) Store.get().view(Store.ARTICLE, mArticleId);
    }

    public Person getProfilePerson() {
        return (Person) Store.get().view(Store.PERSON, rec().i("profilePerson"));
    }

    public boolean isBanned() {
        return rec().b("banned");
    }

    public Date getCreated() {
        return (Date) rec().get("created");
    }

    /** When the profile person last logged on, or null. */
    public Date getLastLogin() {
        return (Date) Store.get().require(Store.PERSON, rec().i("profilePerson")).get("lastLogin");
    }
}
