package com.fenmeria.dao;

/**
 * Data access for SURVEY. SurveyDaoImpl is the implementation.
 */
public interface SurveyDao {
}
