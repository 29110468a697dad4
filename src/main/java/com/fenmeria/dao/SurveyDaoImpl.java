package com.fenmeria.dao;

import android.database.DatabaseUtils;

import com.fenmeria.model.AppData;
import com.fenmeria.util.LoggerUtil;

/**
 * Data access for SURVEY and QUESTIONNAIRE, the user's ratings and answers. The report screen
 * writes QUESTIONNAIRE itself and logs through this DAO's logger.
 */
public final class SurveyDaoImpl implements SurveyDao {
    public static final LoggerUtil logger = new LoggerUtil(SurveyDaoImpl.class);

    @Override
    public boolean isQuestionnaireFilled() {
        return DatabaseUtils.queryNumEntries(AppData.dbHelper.getReadableDatabase(), "QUESTIONNAIRE") > 0;
    }
}
