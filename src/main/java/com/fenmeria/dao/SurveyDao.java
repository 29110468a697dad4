package com.fenmeria.dao;

/**
 * Data access for SURVEY and QUESTIONNAIRE. SurveyDaoImpl is the implementation.
 */
public interface SurveyDao {

    /** Whether a filled-in questionnaire is stored on this device. */
    boolean isQuestionnaireFilled();
}
