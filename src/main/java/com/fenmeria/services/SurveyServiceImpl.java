package com.fenmeria.services;

import com.fenmeria.dao.SurveyDao;
import com.fenmeria.dao.SurveyDaoImpl;

/**
 * The user's survey answers (SURVEY, through surveyDao). The screens take it from the component;
 * no caller reads through it yet.
 */
public final class SurveyServiceImpl {

    public SurveyDao surveyDao = new SurveyDaoImpl();
}
