package fentevo.arpav.network;

/*
Interfaccia comune alle classi di mappatura delle risposte JSON e XML
 */
public interface RestObject {}
