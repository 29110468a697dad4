package com.fenmeria.services;

import com.fenmeria.dao.ReportCloudTableDao;
import com.fenmeria.dao.ReportCloudTableDaoImpl;

/**
 * The reports sent to the cloud (through reportCloudTableDao, whose report queries are static).
 * The screens take it from the component; no caller reads through it yet.
 */
public final class ReportCloudTableServiceImpl {

    public ReportCloudTableDao reportCloudTableDao = new ReportCloudTableDaoImpl();
}
