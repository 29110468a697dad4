package com.fenmeria.services;

import com.fenmeria.dao.SurveyDao;
import com.fenmeria.dao.SurveyDaoImpl;

/**
 * The user's survey answers (SURVEY and QUESTIONNAIRE, through surveyDao). The online service's
 * survey check asks it whether the questionnaire was filled in.
 */
public final class SurveyServiceImpl {

    public SurveyDao surveyDao = new SurveyDaoImpl();

    public boolean isQuestionnaireFilled() {
        return surveyDao.isQuestionnaireFilled();
    }
}
