/*
 * Holds one DAO for each of the two entity types, both working over the database passed in, and
 * hands them out through getters. The constructor clones each DAO's config from the supplied map,
 * gives that copy an identity scope of the requested type, and builds the DAO from it. It then
 * registers each DAO under its entity class. clear empties both identity scopes.
 */
package com.draroren.ag35.remotekey.multimedia.greendao;

import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.SimpleRadioHistoryBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig commTrackBeanDaoConfig;
    private final DaoConfig simpleRadioHistoryBeanDaoConfig;

    private final CommTrackBeanDao commTrackBeanDao;
    private final SimpleRadioHistoryBeanDao simpleRadioHistoryBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must contain a config for this DAO class. Cloning means initIdentityScope acts
        // on this session's copy rather than on the map's entry.
        commTrackBeanDaoConfig = daoConfigMap.get(CommTrackBeanDao.class).clone();
        commTrackBeanDaoConfig.initIdentityScope(type);

        simpleRadioHistoryBeanDaoConfig = daoConfigMap.get(SimpleRadioHistoryBeanDao.class).clone();
        simpleRadioHistoryBeanDaoConfig.initIdentityScope(type);

        // The DAOs are built only after their configs have identity scopes, and each one receives
        // this session.
        commTrackBeanDao = new CommTrackBeanDao(commTrackBeanDaoConfig, this);
        simpleRadioHistoryBeanDao = new SimpleRadioHistoryBeanDao(simpleRadioHistoryBeanDaoConfig, this);

        // Registration ties each entity class to its DAO, which the base session uses to route its
        // entity-based operations.
        registerDao(CommTrackBean.class, commTrackBeanDao);
        registerDao(SimpleRadioHistoryBean.class, simpleRadioHistoryBeanDao);
    }
    
    /**
     * Drops cached entities from both identity scopes without touching any rows in the database.
     */
    public void clear() {
        commTrackBeanDaoConfig.clearIdentityScope();
        simpleRadioHistoryBeanDaoConfig.clearIdentityScope();
    }

    public CommTrackBeanDao getCommTrackBeanDao() {
        return commTrackBeanDao;
    }

    public SimpleRadioHistoryBeanDao getSimpleRadioHistoryBeanDao() {
        return simpleRadioHistoryBeanDao;
    }

}
