// Stand-in for the content engine's API: bans, pardons, resets and deletes profiles; names the profile types.
package com.drasatia.profile;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import neo.xredsys.api.IOTransaction;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.PersonTransaction;
import neo.xredsys.api.Type;
import neo.xredsys.api.profile.Profile;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.TypeManager;
import neo.xredsys.store.ArticleObj;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

import org.apache.log4j.Logger;

/** Each change fails with IllegalOperationException while the article or person is locked by someone. */
public class ProfileManager {
    private static final Logger LOGGER = Logger.getLogger(ProfileManager.class);
    private static final String PASSWORD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom mRandom = new SecureRandom();

    ProfileManager() {
    }

    public void ban(Profile pProfile) throws IllegalOperationException {
        setBanned(pProfile, true);
    }

    public void pardon(Profile pProfile) throws IllegalOperationException {
        setBanned(pProfile, false);
    }

    private void setBanned(Profile pProfile, boolean pBanned) throws IllegalOperationException {
        Store store = Store.get();
        int id = pProfile.getArticle().getId();
        synchronized (store) {
            if (store.lockedBy(Store.ARTICLE, id) != null) {
                throw new IllegalOperationException("Profile article " + id + " is locked by " + store.lockedBy(Store.ARTICLE, id));
            }
            Rec article = store.require(Store.ARTICLE, id).copy();
            article.put("banned", pBanned);
            ArticleObj.store(store, article);
        }
    }

    /** Gives the profile person a new random password (the engine would mail it to them). */
    public void resetPassword(Profile pProfile) throws IllegalOperationException {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(PASSWORD_CHARS.charAt(mRandom.nextInt(PASSWORD_CHARS.length())));
        }
        PersonTransaction person = (PersonTransaction) pProfile.getProfilePerson().lock();
        try {
            person.setPassword(password.toString());
            person.update();
        }
        finally {
            person.release();
        }
        LOGGER.info("New password set for profile person " + person.getId());
    }

    /** Deletes the profile's article and its person. */
    public void delete(Profile pProfile) throws IllegalOperationException {
        IOTransaction article = pProfile.getArticle().lock();
        IOTransaction person;
        try {
            person = pProfile.getProfilePerson().lock();
        }
        catch (IllegalOperationException e) {
            article.release();
            throw e;
        }
        article.delete();
        person.delete();
    }

    /** The article types of the publication that are profile types. */
    public ArticleType[] getProfileTypes(int pPublicationId) {
        List<ArticleType> result = new ArrayList<ArticleType>();
        for (ArticleType type : TypeManager.getInstance().getArticleTypes(pPublicationId)) {
            if (Store.get().first(Store.TYPE, t -> t.i("category") == Type.ArticleType && t.i("pub") == pPublicationId
                && type.getName().equals(t.s("name")) && t.b("profile")) != null) {
                result.add(type);
            }
        }
        return result.toArray(new ArticleType[result.size()]);
    }
}
